package com.alvatix.jinglingu.config;

public class RequestApi {

    //此类集中管理接口地址，便于调整修改

    // The setting jinglingu.baseUrl points the app at another server, such as the stand-in on this machine.
    public static String BaseUrl = System.getProperty("jinglingu.baseUrl", "http://203.0.113.10/jinglingu");

    public static String BaseH5Url = BaseUrl+"/web/page/";

}
