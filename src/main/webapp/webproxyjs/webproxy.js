/*
 * Put by WebProxy into each page it proxies, after the page's _urlprefix (<context>/webproxy/) and
 * _baseurl (the page's own http:// URL). The proxy rewrites "x.src = u" in the page's scripts to
 * setproxysrc(x, u) and "window.location.href = u" to setlocation(u); both send u through the proxy
 * as WebProxy.convertURL does on the server.
 */
function proxyurl(u) {
	if (u.toLowerCase().indexOf("https://") == 0)
		return u;
	if (u.toLowerCase().indexOf("http://") == 0)
		return _urlprefix + u.substring(7);
	var page = _baseurl.substring(7);
	if (u.charAt(0) == "/")
		return _urlprefix + page.replace(/\/.*$/, "") + u;
	return _urlprefix + page.substring(0, page.lastIndexOf("/") + 1) + u;
}

function setproxysrc(x, u) {
	x.src = proxyurl(u);
}

function setlocation(u) {
	window.location.href = proxyurl(u);
}
