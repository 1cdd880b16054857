// { "framework": "Vue" }
new Vue({ el: "#root", render: function (h) { return h("text", "首页") } })
