package ru.lorrevio.client.model.response.v5;

import ru.lorrevio.client.model.formbuilder.FormBuilder;
import ru.lorrevio.client.model.response.MambaResponseApi5;

/**
 * Form of the search filter settings, filled with the settings sent in the request.
 */
public class SearchFormResponse extends MambaResponseApi5 {

    public FormBuilder formBuilder;
}
