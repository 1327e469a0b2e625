package app.entity.view;

/** Type of RecordForm.loader; no form sets one. */
public class DataLoader {
}
