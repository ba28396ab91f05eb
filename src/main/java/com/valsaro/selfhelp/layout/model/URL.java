/*
 * Holds the "link", "text" and "confirmation" attributes of a link, keeping each as "" rather than
 * null. setURL fills in a device placeholder in the link. getURLasURL parses the result lazily and
 * caches it, and setURL clears that cache.
 */
package com.valsaro.selfhelp.layout.model;

import android.net.Uri;
import android.os.Build;

import com.valsaro.selfhelp.utils.Utils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;

/**
 * An object for storing name/URL pair data.
 *
 */
public class URL extends LayoutElement {

    private static final Class<?>[] availableChildren = new Class<?>[] { };

    private String text;
    private String urlString;
    private String confirmation;
    private java.net.URL url;

    public URL(HashMap<String, String> attributes) {
        super(attributes);

        // The setters below also turn null into "", so these strings start and stay non-null.
        text = "";
        urlString = "";
        confirmation = "";

        setURL(attributes.get("link"));
        setText(attributes.get("text"));
        setConfirmation(attributes.get("confirmation"));
    }

    public String getText() {
        return text;
    }

    public String getDisplayString() {
        // With no text attribute, the link string itself is what gets displayed.
        return text.length() == 0 ? urlString : text;
    }

    public void setText(String text) {
        this.text = text == null ? "" : text;
    }

    public String getURLasString() {
        return urlString;
    }

    public void setURL(String url) {
        urlString = url == null ? "" : url;
        // Dropping the cached parse makes getURLasURL reparse the new string.
        this.url = null;
        // Each "{deviceid}" is replaced by the URL-encoded Build.MODEL; a model "A B" becomes
        // "A+B".
        if (null != urlString && urlString.contains("{deviceid}")) {
            String device = Build.MODEL;
            try {
                // UTF-8 is a charset every Java platform must support; if the exception were
                // thrown anyway, urlString would keep the placeholder.
                urlString = urlString.replace("{deviceid}", URLEncoder.encode(device, "UTF-8"));
            } catch (UnsupportedEncodingException e) {
                //nothing to do
            }
        }
    }

    public java.net.URL getURLasURL() {
        // A string that fails to parse leaves url null, so each later call parses again and
        // returns null.
        if (url == null) {
            try {
                url = new java.net.URL(urlString);
            } catch (Exception e) {
            }
        }
        return url;
    }

    public Uri getURLasURI() {
        // Uri.parse does not check the string, so an empty or malformed link still yields a Uri.
        return Uri.parse(getURLasString());
    }

    public void setConfirmation(String confirmation) {
        this.confirmation = confirmation == null ? "" : confirmation;
    }

    public String getConfirmation() {
        return confirmation != null ? confirmation : "";
    }

    public boolean hasConfirmation() {
        // A confirmation made only of whitespace counts as no confirmation.
        return Utils.isNotBlank(confirmation);
    }

    @Override
    public Class<LayoutElement>[] getValidChildren() {
        return (Class<LayoutElement>[])availableChildren;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder("url");
        if (id != null)
            sb.append(' ').append("id=").append(id);
        if (refId != null)
            sb.append(' ').append("refId=").append(refId);
        sb.append(' ').append("text=\"").append(text).append('"');
        sb.append(' ').append("url=\"").append(urlString).append('"');
        return sb.toString();
    }

}
