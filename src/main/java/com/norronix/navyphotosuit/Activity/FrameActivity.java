/*
 * Shows navy suit choices, fetched from a web service, in a two-column staggered grid. onCreate
 * adds the banner and starts loadSuits, which asks the service at MyApplication.suitsBaseUrl for
 * the catalogue. On success the category named "Navy" fills the grid, and tapping an item opens
 * NavyPhotoEditor with that item's image URL in the "position" extra. The suits list is static, so
 * it is shared with other code and kept between openings of this screen.
 */
package com.norronix.navyphotosuit.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.norronix.navyphotosuit.R;
import com.norronix.navyphotosuit.Adss.AdController;
import com.norronix.navyphotosuit.Utils.MyApplication;
import com.norronix.navyphotosuit.model.CategoryList;
import com.norronix.navyphotosuit.model.Example;
import com.norronix.navyphotosuit.model.Suit;

import java.util.ArrayList;
import java.util.List;

import lib.ApiInterface;
import retrofit2.Call;
import retrofit2.Callback;
import lib.CategoryAdapter;
import retrofit2.HttpException;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.Response;
import retrofit2.Retrofit;

public class FrameActivity extends AppCompatActivity {
    RecyclerView recyclerView;
    LinearLayout backLayout;
    CategoryAdapter adapter;

    CategoryAdapter.OnItemClickListener itemClickListener;
    /**
     * Static and shared. It is replaced on each successful response, and while it is non-empty the
     * spinner stays hidden during a reload.
     */
    public static List<Suit> suits = new ArrayList<>();
    private ProgressBar progressBar;
    List<CategoryList> categoryList;

    boolean dataLoaded;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_frame);

        LinearLayout bannerContainer = findViewById(R.id.banner_container);
        RelativeLayout adtext = findViewById(R.id.adtext);
        View banner = AdController.getInstance().createBanner(this,adtext);
        bannerContainer.addView(banner);

        progressBar = findViewById(R.id.pg);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerview);
        backLayout = (LinearLayout) findViewById(R.id.imgback);
        backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        loadSuits();
    }

    /**
     * Retrofit is built again on every call. On Android, enqueue delivers onResponse or onFailure
     * on the main thread, so the callbacks touch views directly.
     */
    private void loadSuits() {
        if (suits.size() == 0) {
            progressBar.setVisibility(View.VISIBLE);
        }
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(MyApplication.suitsBaseUrl)
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        ApiInterface retrofitInterface = retrofit.create(ApiInterface.class);
        Call<Example> listCall = retrofitInterface.getData();
        listCall.enqueue(new Callback<Example>() {
            @Override
            public void onResponse(Call<Example> call, Response<Example> response) {
                // An error status carries no body: it is a failure like any other.
                if (response.body() == null) {
                    onFailure(call, new HttpException(response));
                    return;
                }
                suits = response.body().getSuit();
                int responseSize = suits.size();
                dataLoaded = true;
                progressBar.setVisibility(View.GONE);
                for (int i = 0; i < responseSize; i++) {
                    // A listener is made on every pass, and all of them behave alike. Each one
                    // reads categoryList at click time, so a tap's position indexes the list the
                    // adapter was given.
                    itemClickListener = new CategoryAdapter.OnItemClickListener() {
                        @Override
                        public void onItemClick(int position) {
                            Intent intent = new Intent(FrameActivity.this, NavyPhotoEditor.class);
                            intent.putExtra("position", categoryList.get(position).getImageUrl());
                            startActivity(intent);
                        }
                    };
                    // Only a category whose name is exactly "Navy" fills the grid. If several
                    // match, the last one wins; if none match, the grid stays empty with the
                    // spinner hidden.
                    if (suits.get(i).getCategoryName().equals("Navy")) {
                        categoryList = suits.get(i).getCategoryList();
                        StaggeredGridLayoutManager staggeredGridLayoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
                        adapter = new CategoryAdapter(FrameActivity.this, itemClickListener, categoryList);
                        recyclerView.setLayoutManager(staggeredGridLayoutManager);
                        recyclerView.setItemAnimator(new DefaultItemAnimator());
                        recyclerView.setAdapter(adapter);
                    }
                }
            }

            @Override
            public void onFailure(Call<Example> call, Throwable t) {
                // The spinner hides and a toast tells of the failure; the grid stays empty.
                Log.d("TAG", "Response = " + t.toString());
                progressBar.setVisibility(View.GONE);
                Toast.makeText(FrameActivity.this, "Please check your internet connection", Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void onBackPressed() {
        finish();
    }
}
