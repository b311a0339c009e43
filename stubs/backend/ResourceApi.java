package backend;

import com.google.gson.JsonObject;


/**
 * Resources (home tab categories 1 早教 / 2 睡前故事 / 3 儿歌) and the home banner ads.
 * Tables: resources {id, tid, title, ftpimage, resource, content, createDate}, ads {id, title, ftpimage, url}.
 */
final class ResourceApi {

    private ResourceApi() {
    }

    static void register(Backend b) {
        Store s = b.store();

        // ResListActivity: tid = category "1"/"2"/"3", page_num = item offset, page_size.
        b.on("resource/getResouce.jhtml", r -> {
            return Backend.page(s.filter("resources", "tid", r.param("tid")), r);
        });

        // The page a resource's "resource" URL points at; ResDetailActivity shows it in a WebView.
        b.on("resource/page.jhtml", r -> {
            JsonObject res = s.find("resources", "id", r.param("id"));
            if (res == null) {
                return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>未找到</title></head>"
                        + "<body><p>资源不存在</p></body></html>";
            }
            String title = html(Store.str(res, "title"));
            return "<!DOCTYPE html><html><head><meta charset=\"utf-8\">"
                    + "<meta name=\"viewport\" content=\"width=device-width, initial-scale=1\">"
                    + "<title>" + title + "</title></head><body>"
                    + "<h1>" + title + "</h1>"
                    + "<img src=\"" + html(Store.str(res, "ftpimage")) + "\" alt=\"\" width=\"64\" height=\"64\">"
                    + "<p>" + html(Store.str(res, "content")) + "</p>"
                    + "<p><small>" + html(Store.str(res, "createDate")) + "</small></p>"
                    + "</body></html>";
        });

        // Main_Fragment_Home banner: no params; result = the AdInfo list.
        b.on("resource/getAdvertisements.jhtml", r -> Backend.ok(Backend.array(s.rows("ads"))));
    }

    private static String html(String s) {
        if (s == null) return "";
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
