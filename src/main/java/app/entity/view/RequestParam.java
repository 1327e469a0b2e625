/*
 * Holds one labeled request value with its type; for type Decimal a lone ".", "," or "-" is stored
 * as 0, other values unchanged.
 */
package app.entity.view;

public class RequestParam {
    public String label;
    public String type;
    public String value;

    public RequestParam(String label, String value, String type) {
        this.label = label;
        this.type = type;
        if (type.equals("Decimal") && (value.equals(".") || value.equals(",") || value.equals("-"))) {
            value = "0";
        }
        this.value = value;
    }

    public String getName() {
        return this.label;
    }

    public String getType() {
        return this.type;
    }

    public String getValue() {
        return this.value;
    }
}
