package backend;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the app's backend (test code): one module of a home list (SPREAD_LIST, APP_LIST,
 * TASK_LIST): type 0/1 banner, 2 grid, 3 single image, holding its booths.
 */
public class Module {
    @SerializedName("type")
    public int iType;
    @SerializedName("detail")
    public List<Booth> lBooths = new ArrayList<>();

    public Map<String, Object> toData() {
        List<Object> lDetail = new ArrayList<>();
        for (Booth booth : lBooths) {
            lDetail.add(booth.toData());
        }
        return Reply.map("type", iType, "detail", lDetail);
    }
}
