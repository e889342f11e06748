package lib;

import com.norronix.navyphotosuit.model.StickerExample;

import retrofit2.Call;
import retrofit2.http.GET;

/**
 * The sticker categories, relative to the api base URL.
 */
public interface ApiService {
    @GET("stickers")
    Call<StickerExample> getStickers();
}
