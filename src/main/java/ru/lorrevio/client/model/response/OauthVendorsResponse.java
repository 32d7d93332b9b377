/*
 * API response listing OAuth vendors, each with a name, app and url string.
 */
package ru.lorrevio.client.model.response;

import java.util.ArrayList;
import java.util.List;

public class OauthVendorsResponse extends MambaResponseApi5 {

    public List<Vendor> vendors = new ArrayList<Vendor>();

    public class Vendor {
        public String name;
        public String app;
        public String url;
    }
}
