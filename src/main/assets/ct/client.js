/*
 * The client side of the open app pages, which the client puts into a page that asks for it
 * (mlclient://init). M.clientInstance.invoke asks the client for a module by loading
 * miliao://resource/<module>?id=<call id>&<parameters>; the client answers a call with
 * M.clientInstance.fire(id, module, status, result) and raises its own events by name, as in
 * fire("start", json). A callback hears every status of its call up to the last one.
 */
(function (window) {
    var M = window.M = window.M || {};
    var nextId = 1;
    var handlers = {};
    var lastStatus = { complete: true, success: true, error: true, cancel: true, timeout: true };

    function Client() {
    }

    Client.prototype.invoke = function (module, params, callback) {
        var id = String(nextId++);
        var query = 'id=' + encodeURIComponent(id);
        for (var name in params) {
            if (params.hasOwnProperty(name)) {
                query += '&' + encodeURIComponent(name) + '=' + encodeURIComponent(params[name]);
            }
        }
        if (callback) {
            handlers[id] = callback;
        }
        window.location.href = 'miliao://resource/' + module + '?' + query;
        return id;
    };

    Client.prototype.on = function (event, callback) {
        handlers[event] = callback;
    };

    Client.prototype.fire = function (id) {
        var args = Array.prototype.slice.call(arguments, 1);
        var handler = handlers[id];
        if (handler) {
            if (lastStatus[args[1]]) {
                delete handlers[id];
            }
            handler.apply(window, args);
        }
    };

    M.clientInstance = new Client();
})(window);
