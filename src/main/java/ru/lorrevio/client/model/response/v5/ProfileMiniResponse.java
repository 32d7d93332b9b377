/*
 * Response type that adds a single MambaAnketa field to MambaResponseApi5.
 */
package ru.lorrevio.client.model.response.v5;

import ru.lorrevio.client.model.MambaAnketa;
import ru.lorrevio.client.model.response.MambaResponseApi5;

public class ProfileMiniResponse extends MambaResponseApi5{

    public MambaAnketa anketa;
}
