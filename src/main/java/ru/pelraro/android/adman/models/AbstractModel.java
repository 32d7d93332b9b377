package ru.pelraro.android.adman.models;

/**
 * Base of the models filled by {@link ru.pelraro.android.adman.parsers.RBParser} from the ad
 * server's response.
 */
public abstract class AbstractModel {

	public AbstractModel() {
	}
}
