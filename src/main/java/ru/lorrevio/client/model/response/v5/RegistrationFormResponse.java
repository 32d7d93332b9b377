/*
 * Reuses LoginResponse.SettingsLogin for its settings, so login and registration share one
 * settings shape; it also carries a MambaProfile and a FormBuilder for the form.
 */
package ru.lorrevio.client.model.response.v5;

import ru.lorrevio.client.model.MambaProfile;
import ru.lorrevio.client.model.MambaShortOwnAnketa;
import ru.lorrevio.client.model.formbuilder.FormBuilder;
import ru.lorrevio.client.model.response.MambaResponseApi5;

/**
 * Урезанный ответ для регистрации
 */
public class RegistrationFormResponse extends MambaResponseApi5{
    public String authSecret;
    public MambaShortOwnAnketa profile;
    public LoginResponse.SettingsLogin settings;

    public MambaProfile anketa;
    public FormBuilder formBuilder;
}
