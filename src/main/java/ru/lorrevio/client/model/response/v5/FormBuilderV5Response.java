package ru.lorrevio.client.model.response.v5;

import ru.lorrevio.client.model.formbuilder.FormBuilder;
import ru.lorrevio.client.model.response.MambaResponseApi5;

/**
 * Settings form of API v5, both when it is loaded and when it is saved. After a save without
 * errors the server may send no form, only a message.
 */
public class FormBuilderV5Response extends MambaResponseApi5 {

    public FormBuilder formBuilder;
}
