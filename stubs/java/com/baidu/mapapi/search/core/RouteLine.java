// Stand-in for the Baidu map SDK, which no registry serves: a route, kept by the Application and never built.
package com.baidu.mapapi.search.core;

public class RouteLine {
}
