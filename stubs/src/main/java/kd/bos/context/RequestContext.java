// Stand-in for the BOS platform's request context: sign-in is not rebuilt, the user id comes from -Dbos.user.id.
package kd.bos.context;

public class RequestContext {

    public static RequestContext get() {
        return new RequestContext();
    }

    public long getCurrUserId() {
        return Long.getLong("bos.user.id", 0L);
    }
}
