package common;

import com.norronix.navyphotosuit.model.BackgroundExample;

import retrofit2.Call;
import retrofit2.http.GET;

/**
 * The background categories, relative to the api base URL.
 */
public interface BackgroundworkInterface {
    @GET("backgrounds")
    Call<BackgroundExample> getBackgrounds();
}
