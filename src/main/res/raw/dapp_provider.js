(function () {
    if (window.qpocketProvider) {
        return;
    }
    var address = "__ADDRESS__";
    var rpcUrl = "__RPC_URL__";
    var chainId = __CHAIN_ID__;
    var coinType = __COIN_TYPE__;
    var callbacks = {};
    var nextId = 1;

    function request(send) {
        return new Promise(function (resolve, reject) {
            var id = nextId++;
            callbacks[id] = {resolve: resolve, reject: reject};
            send(id);
        });
    }

    window.onSignSuccessful = function (id, result) {
        var callback = callbacks[id];
        if (callback) {
            delete callbacks[id];
            callback.resolve(result);
        }
    };

    window.onSignError = function (id, error) {
        var callback = callbacks[id];
        if (callback) {
            delete callbacks[id];
            callback.reject(new Error(error));
        }
    };

    function rpc(method, params) {
        return fetch(rpcUrl, {
            method: "POST",
            headers: {"Content-Type": "application/json"},
            body: JSON.stringify({jsonrpc: "2.0", id: nextId++, method: method, params: params || []})
        }).then(function (response) {
            return response.json();
        }).then(function (json) {
            if (json.error) {
                throw new Error(json.error.message);
            }
            return json.result;
        });
    }

    function text(value) {
        return value === undefined || value === null ? "" : String(value);
    }

    if (coinType === 195) {
        var tronWeb = {
            ready: true,
            defaultAddress: {base58: address},
            fullNode: {host: rpcUrl},
            trx: {
                sign: function (transaction, privateKey, useTronHeader) {
                    return request(function (id) {
                        if (typeof transaction === "string") {
                            qpocket.signMessage(id, transaction, useTronHeader !== false);
                        } else {
                            qpocket.signTransaction(id, JSON.stringify(transaction));
                        }
                    });
                }
            }
        };
        window.tronWeb = tronWeb;
        window.qpocketProvider = tronWeb;
        return;
    }

    var provider = {
        isQPocket: true,
        isMetaMask: true,
        chainId: "0x" + chainId.toString(16),
        networkVersion: String(chainId),
        selectedAddress: address,
        isConnected: function () {
            return true;
        },
        enable: function () {
            return Promise.resolve([address]);
        },
        request: function (args) {
            return handle(args.method, args.params || []);
        },
        send: function (payload, callback) {
            if (typeof payload === "string") {
                return handle(payload, callback || []);
            }
            if (typeof callback === "function") {
                provider.sendAsync(payload, callback);
                return undefined;
            }
            return {id: payload.id, jsonrpc: "2.0", result: answerAtOnce(payload.method)};
        },
        sendAsync: function (payload, callback) {
            handle(payload.method, payload.params || []).then(function (result) {
                callback(null, {id: payload.id, jsonrpc: "2.0", result: result});
            }, function (error) {
                callback(error, null);
            });
        },
        on: function () {
            return provider;
        },
        removeListener: function () {
            return provider;
        }
    };

    function answerAtOnce(method) {
        switch (method) {
            case "eth_accounts":
                return [address];
            case "eth_coinbase":
                return address;
            case "net_version":
                return String(chainId);
            case "eth_chainId":
                return provider.chainId;
            default:
                throw new Error("synchronous " + method + " is not supported");
        }
    }

    function handle(method, params) {
        switch (method) {
            case "eth_requestAccounts":
            case "eth_accounts":
            case "eth_coinbase":
            case "net_version":
            case "eth_chainId":
                return Promise.resolve(answerAtOnce(method));
            case "eth_sendTransaction":
                var tx = params[0] || {};
                return request(function (id) {
                    qpocket.signTransaction(id, text(tx.to), text(tx.value), text(tx.nonce),
                        text(tx.gas || tx.gasLimit), text(tx.gasPrice), text(tx.data));
                });
            case "eth_sign":
                return request(function (id) {
                    qpocket.signMessage(id, text(params[1]));
                });
            case "personal_sign":
                return request(function (id) {
                    qpocket.signPersonalMessage(id, text(params[0]));
                });
            case "eth_signTypedData":
                return request(function (id) {
                    qpocket.signTypedMessage(id, JSON.stringify(params[0]));
                });
            default:
                return rpc(method, params);
        }
    }

    window.ethereum = provider;
    window.web3 = {currentProvider: provider, eth: {defaultAccount: address, accounts: [address]}};
    window.qpocketProvider = provider;
})();
