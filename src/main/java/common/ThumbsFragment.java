/*
 * Shows one category's thumbnails in a four-column grid and acts on a tap. newInstance stores the
 * stickers flag in the arguments, and onCreateView uses it to choose a shared AdSettings list. The
 * tapped entry's full image is then loaded with Glide, either as a sticker on the effects screen
 * or into the editor's background view. All targets are static fields of other activities, so
 * those screens must already exist.
 */
package common;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.norronix.navyphotosuit.Activity.EffectsAndStickers;
import com.norronix.navyphotosuit.Activity.NavyPhotoEditor;
import com.norronix.navyphotosuit.Adss.AdSettings;
import com.norronix.navyphotosuit.R;
import com.norronix.navyphotosuit.model.CategoryList;
import com.xiaopo.flying.sticker.DrawableSticker;

import java.util.List;

import lib.CategoryAdapter;

/**
 * A grid of thumbnails. For backgrounds a tap sets the editor's background; for stickers it adds
 * the image to the effects screen's sticker view.
 */
public class ThumbsFragment extends Fragment {
    public static ThumbsFragment newInstance(boolean stickers) {
        ThumbsFragment fragment = new ThumbsFragment();
        Bundle args = new Bundle();
        // Kept in the arguments bundle rather than a field, so the flag is still there when the
        // framework recreates the fragment.
        args.putBoolean("stickers", stickers);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final boolean stickers = getArguments().getBoolean("stickers");
        // The static list itself is captured, not a copy, so positions from the adapter index the
        // same list it was given.
        final List<CategoryList> items = stickers ? AdSettings.categoryList : AdSettings.selectedCategoryList;
        RecyclerView recyclerView = new RecyclerView(inflater.getContext());
        recyclerView.setLayoutManager(new GridLayoutManager(inflater.getContext(), 4));
        recyclerView.setAdapter(new CategoryAdapter(inflater.getContext(), new CategoryAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                String url = items.get(position).getImageUrl();
                if (stickers) {
                    // The load is asynchronous and tied to this fragment's lifecycle. If the
                    // fragment is destroyed first, the sticker is never added.
                    Glide.with(ThumbsFragment.this).load(url).into(new CustomTarget<Drawable>() {
                        @Override
                        public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
                            EffectsAndStickers.stickerView.addSticker(new DrawableSticker(resource));
                        }

                        @Override
                        public void onLoadCleared(Drawable placeholder) {
                        }
                    });
                    // This runs right after starting the load, so the picker closes before the
                    // sticker appears.
                    EffectsAndStickers.stickersLayout.setVisibility(View.GONE);
                } else {
                    Glide.with(ThumbsFragment.this).load(url).into(NavyPhotoEditor.bgImageView);
                    NavyPhotoEditor.backgroundLayout.setVisibility(View.GONE);
                    // Marks the background tool as used by switching its icon and text colour once
                    // a choice is made.
                    NavyPhotoEditor.backgroundImage.setBackgroundResource(R.drawable.ic_background_press);
                    NavyPhotoEditor.backgroundText.setTextColor(getResources().getColor(R.color.end_color));
                }
            }
        }, items));
        return recyclerView;
    }
}
