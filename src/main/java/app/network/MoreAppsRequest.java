/*
 * Builds the more-apps query with one fixed app_id parameter and returns the service's Single
 * unsubscribed, so no request runs until a caller subscribes.
 */
package app.network;

import com.obralix.music.data.models.MoreApps;

import java.util.HashMap;
import java.util.Map;

import io.reactivex.Single;

public class MoreAppsRequest {
    private final MoreAppsService service;

    public MoreAppsRequest(MoreAppsService service) {
        this.service = service;
    }

    public Single<MoreApps> fetchMoreApps() {
        Map<String, String> maps = new HashMap<>();
        maps.put("app_id", "YOUR_APP_ID");
        return service.getMoreApps(maps);
    }
}
