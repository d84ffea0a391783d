package com.zennetia.fortunatepeople.extra;

/**
 * This file contains links and urls that will uses in application
 */
public interface UrlLinks {

    /**
     * BASEURL ends with a slash, so the paths appended below carry no leading slash. The
     * "fortunatepeople.api" setting points it at another server, such as this machine's.
     */
    String BASEURL=System.getProperty("fortunatepeople.api", "https://www.video-portal.example/api/");
    String CAMPAIGNURL="http://campaign-site.example";
    String SIGNIN=BASEURL+"auth";
    String ABOUT_URL=BASEURL+"about/us";
    String CODE_VERIFICATION=BASEURL+"code/verfication";

    String SIGNUP=BASEURL+"registration";
    String USERINFO=BASEURL+"user/profile";
    String UPDATE_PROFILE=BASEURL+"update/profile";
    String HOMEURL ="https://www.video-portal.example/";
    String SEND_PASSWORD_RESET_LINK =BASEURL+"forget/password";
    String RESET_PASSWORD=BASEURL+"reset/password";

    String UPLOADED_VIDEOS=BASEURL+"uploaded/video/list";
    String FACEBOOK_PAGE="https://www.facebook.com/examplepage/";
    /**
     * Ends with url= so that the video link can be appended directly. The "fortunatepeople.vimeo"
     * setting points it at another server.
     */
    String VIMEO_THUMBNAIL_GET=System.getProperty("fortunatepeople.vimeo", "https://vimeo.com/")+"api/oembed.json?url=";
    String VIDEO_UPLOAD=BASEURL+"video/upload";
    String DELETE_SERVER_VIDEO=BASEURL+"delete/video";
    String FEEDBACK_URL=BASEURL+"feedback";

    String PRIVACY_POLICY=BASEURL+"page/policy";


}
