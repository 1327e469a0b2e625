/*
 * Collects one server call: a module, a request name, a setIds string and an ordered parameter
 * list that the chained add methods fill.
 */
package app.entity.view;

import java.util.ArrayList;
import java.util.List;

/** One server request of a sync body: module, name, setIds and its parameters (see ServerSync.buildRequestBody). */
public class ApiRequest {
    public String module;
    public String name;
    public String setIds;
    public List<RequestParam> params = new ArrayList<>();

    public ApiRequest(String module) {
        // Name and setIds start as empty strings, not null, when only the module is given.
        this(module, "", "");
    }

    public ApiRequest(String module, String name, String setIds) {
        this.module = module;
        this.name = name;
        this.setIds = setIds;
    }

    public ApiRequest addParam(String name, String value, String type) {
        return addParam(new RequestParam(name, value, type));
    }

    public ApiRequest addParam(RequestParam param) {
        params.add(param);
        // Returns this so calls chain; addParameter and param go through here too, and a repeated
        // parameter name is appended again rather than replaced.
        return this;
    }

    public ApiRequest addParameter(String name, String value, String type) { return addParam(name, value, type); }

    public ApiRequest param(String name, String value, String type) { return addParam(name, value, type); }

    public String getModule() {
        return module;
    }

    public String getName() {
        return name;
    }

    public String getSetIds() {
        return setIds;
    }
}
