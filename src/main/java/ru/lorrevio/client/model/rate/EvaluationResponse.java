/*
 * API response with an added flag plus the inherited error fields.
 */
package ru.lorrevio.client.model.rate;

import ru.lorrevio.client.model.response.MambaResponseApi5;

public class EvaluationResponse extends MambaResponseApi5 {

    public boolean added;
}
