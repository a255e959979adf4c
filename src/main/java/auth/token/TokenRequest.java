/*
 * Holds the inputs for TokenGenerator.generateToken: the token string, the Context used to read
 * identifiers, and two flags that choose which identifier sources are mixed in.
 */
package auth.token;

import android.content.Context;

/**
 *  Request to generate a token.
 *
 */
public class TokenRequest {

    private String token;
    private Context context;
    private boolean useFirstSource;
    private boolean useSecondSource;

    public TokenRequest(String token, Context context)
    {
        this.token = token;
        this.context = context;
        // Both sources start disabled, so generateToken rejects a request with -4405 unless
        // setUseFirstSource(true) was called.
        this.useFirstSource = false;
        this.useSecondSource = false;
    }

    public Context getContext() {
        return context;
    }

    public String getToken() {
        return token;
    }

    public boolean getUseFirstSource()
    {
        return useFirstSource;
    }

    public boolean getUseSecondSource()
    {
        return useSecondSource;
    }

    public void setUseFirstSource(boolean use)
    {
        this.useFirstSource = use;
    }

}
