// Stand-in for the BOS platform's database route: every route leads to the one stand-in database.
package kd.bos.db;

public class DBRoute {

    public static DBRoute of(String routeKey) {
        return new DBRoute();
    }
}
