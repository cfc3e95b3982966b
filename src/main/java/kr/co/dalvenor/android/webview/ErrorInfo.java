/*
 * Holder for one load error's code, description and failing URL, filled by WebErrorClient and
 * handed to its ErrorListener.
 */
package kr.co.dalvenor.android.webview;

import android.net.Uri;

public class ErrorInfo
{
    private int         errorCode;
    private CharSequence description;
    /**
     * Left null when the older error callback receives no URL.
     */
    private Uri         failingUrl;

    public void setErrorCode(int errorCode)
    {
        this.errorCode = errorCode;
    }

    public void setFailingUrl(Uri failingUrl)
    {
        this.failingUrl = failingUrl;
    }

    public void setDescription(CharSequence description)
    {
        this.description = description;
    }
}
