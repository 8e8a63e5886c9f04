#!/usr/bin/env bash
# Self-check of the mall stand-in alone (no Maven, no app): compiles stubs/mall with javac against gson, runs it on a
# port (default 18080) and asks each URL that it serves through it as a proxy, as the app does.
set -u
cd "$(dirname "$0")"
gson=${GSON_JAR:-$HOME/.m2/repository/com/google/code/gson/gson/2.8.9/gson-2.8.9.jar}
port=${1:-18080} out=$(mktemp -d)
javac --release 8 -encoding UTF-8 -cp "$gson" -d "$out" mall/*.java || exit 1
java -cp "$out:.:$gson" mall.MallServer "$port" > "$out/log" & pid=$!
trap 'kill $pid; rm -rf "$out"' EXIT
sleep 1.5
sig="signTimeStamp=1&signCode=x&sign=x&interfaceVersion=V2.8.1&clientdeviceType=Android"
pw=E10ADC3949BA59ABBE56E057F20F883E  # MD5 of 123456, as the app sends it
fails=0
expect() {  # expect <what> <text the answer holds> <curl args...>
  local what=$1 want=$2; shift 2
  local got; got=$(curl -s -x "http://127.0.0.1:$port" "$@")
  if [[ $got == *"$want"* ]]; then echo "ok   $what"; else echo "FAIL $what: $got"; fails=$((fails + 1)); fi
}
expect "ad" '"status":1' -d "$sig" "http://app.mall.example/advertisement/countDown.html?"
expect "version" '"version":1' "http://app.mall.example/index/updateTcl.html?$sig"
expect "themes" '"subjectName":"精选"' "http://app.mall.example/index/getAllSubject.html?$sig"
expect "floors" '"commodityList":[{"id":"1001"' "http://app.mall.example/index/getHomeFloorStyleList.html?subjectId=1&indexType=2&$sig"
expect "floors, no theme" '"responseCode":-1' "http://app.mall.example/index/getHomeFloorStyleList.html?subjectId=99&$sig"
expect "hot goods" '"responseObj":[{"id":"1005"' "http://app.mall.example/shopRecommend/selCommodity.html?$sig"
expect "login, wrong password" '"responseMsg":"手机号或密码错误"' -d "phone=13800138000&passWord=123456&$sig" "http://app.mall.example/user/login.html"
expect "login, unknown phone" '"responseCode":-1' -d "phone=13900000000&passWord=$pw&$sig" "http://app.mall.example/user/login.html"
expect "third login, not bound" '"responseObj":0' -d "token=t&tokenType=0&$sig" "http://app.mall.example/user/thirdLogin.html?"
expect "login" '"interfaceToken"' -d "phone=13800138000&passWord=$pw&$sig" "http://app.mall.example/user/login.html"
token=$(curl -s -x "http://127.0.0.1:$port" -d "phone=13800138000&passWord=$pw" http://app.mall.example/user/login.html \
  | sed 's/.*"interfaceToken":"\([^"]*\)".*/\1/')
expect "user detail" '"nickName":"乐全用户"' -d "userId=10001&interfaceToken=$token&$sig" "http://app.mall.example/user/detail.html?"
expect "user detail, bad token" '"responseMsg":"请先登录"' -d "userId=10001&interfaceToken=x&$sig" "http://app.mall.example/user/detail.html?"
expect "cart count" '"responseObj":0' "http://app.mall.example/shopping/count.html?userId=10001&interfaceToken=$token&$sig"
expect "image" '200 image/png' -o /dev/null -w '%{http_code} %{content_type}' "http://img.mall.example/goods/1001_400x400.jpg"
"$(command -v keytool || echo "${JAVA_HOME:-/usr}/bin/keytool")" -exportcert -rfc -alias mall -keystore trust.p12 -storepass changeit -file "$out/mall.pem" 2>/dev/null
expect "https, through the tunnel" '"responseMsg":"手机号或密码错误"' --cacert "$out/mall.pem" -d "phone=13800138000&passWord=1&$sig" "https://app.mall.example/user/login.html"
expect "register, phone taken" '"responseMsg":"该手机号已注册"' -d "phone=13800138000&$sig" "http://api.mall.example/user/reigstphone.html?"
expect "SMS code, wrong picture code" '"responseMsg":"图片验证码错误"' -d "phone=13900000001&randomCode=x&$sig" "http://api.example/smsCode/getSmsCodeByReg.html?"
expect "categories" '"cateName":"美妆个护"' "http://app.mall.example/category/list.html?$sig"
expect "barcode" '"commodity":{"id":"1002"' "http://app.mall.example/inventory/commodityInventory.html?barcode=6901234560022&$sig"
expect "addresses" '"consigneeName":"张乐"' "http://app.shop.example/address/list.html?userId=10001&interfaceToken=$token&$sig"
expect "settlement, goods not in the cart" '"responseMsg":"请选择商品"' -d "commodityIds=1001&inventoryIds=1001&userId=10001&interfaceToken=$token&$sig" "http://app.shop.example/order/settlement.html"
expect "settlement, buy now" '"subPrice":17800' -d "commodityIds=1001&inventoryIds=1001&amount=2&userId=10001&interfaceToken=$token&$sig" "http://app.mall.example/order/settlement.html"
expect "coupon centre" '"getCouponStatus":2' "http://api.example/coupon/couponCenter.html?pageNum=1&$sig"
expect "group buys" '"groupStatus":1' "http://app.example/groupBuy/groupBuyListPage.html?$sig"
expect "unknown URL" '404' -o /dev/null -w '%{http_code}' "http://app.mall.example/no/such.html"
expect "category goods, page 2" '"pages":2' "http://app.shop.example/search/searchComm.html?categoryId=1&pageSize=10&pageNumber=2&orderType=3&$sig"
expect "goods detail" '"inventoryList":[{"id":"1004"' "http://app.shopdemo.example/commodity/detail.html?commodityId=1004&$sig"
expect "add to cart, too many" '"responseMsg":"库存不足"' -d "commodityId=1006&inventoryId=1006&quantity=1&userId=10001&interfaceToken=$token&$sig" "http://app.shopdemo.example/shopping/add.html?"
expect "orders, unpaid" '"orderNo":"LQ201612170001"' -d "status=0&pageNumber=1&pageSize=10&userId=10001&interfaceToken=$token&$sig" "http://app.mall.example/order/myorderlist.html?"
expect "pay service, unsigned" '"responseObject":"' -d "requestObject=x" "http://pay.example/user/info"
expect "shop scans, unknown code" '"responseMsg":"付款码无效"' -d "qrCode=x&merchant=M1700&money=100" "http://pay.example/merchant/scan"
echo "$fails failed"
exit $((fails > 0))
