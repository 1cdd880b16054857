// { "framework": "Vue" }
new Vue({ el: "#root", render: function (h) { return h("text", "注册登录") } })
