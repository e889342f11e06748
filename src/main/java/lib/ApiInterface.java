package lib;

import com.norronix.navyphotosuit.model.Example;

import retrofit2.Call;
import retrofit2.http.GET;

/**
 * The suit catalogue, relative to the suits base URL.
 */
public interface ApiInterface {
    @GET("suits")
    Call<Example> getData();
}
