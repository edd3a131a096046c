package fenronor.pd.service.api.poi;

/**
 * Stands for "no POI"; all instances share one id, so they are equal.
 */
public class EmptyPoi extends POI {

    private static final long serialVersionUID = 1L;

    public EmptyPoi() {
        super(-1, null, null, null, null, null, null, null, false, 0);
    }

    @Override
    public boolean isEmptyPoi() {
        return true;
    }
}
