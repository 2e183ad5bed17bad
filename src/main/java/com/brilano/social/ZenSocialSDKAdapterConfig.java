package com.brilano.social;

/**
 * Plain holder for one social SDK adapter's settings, with only public fields.
 */
public class ZenSocialSDKAdapterConfig {
    public String type;
    public String adapter_class_name;
    public String WEB_CLIENT_ID;
    public boolean selected;
    public boolean is_default;
    public String device_id;
}
