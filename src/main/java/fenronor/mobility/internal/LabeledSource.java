package fenronor.mobility.internal;

public interface LabeledSource {

	public String getKey();
	public String getLabel();
}
