/*
 * Pairs one row's bundle with the column definition it is shown under; getValue and getRow return
 * the same object.
 */
package app.entity.view;

public class ColumnCell {

	public BundleWithItems value;
	public FieldDef column;

	public ColumnCell(BundleWithItems value, FieldDef column) {
		this.value = value;
		this.column = column;
	}

	public FieldDef getColumn() {
		return column;
	}

	public BundleWithItems getValue() {
		return value;
	}
	public BundleWithItems getRow() { return value; }

}
