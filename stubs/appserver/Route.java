// Stand-in for the app's backend services (server stand-in core): one handler in the route table.
package appserver;

public interface Route {
    Response handle(Request request) throws Exception;
}
