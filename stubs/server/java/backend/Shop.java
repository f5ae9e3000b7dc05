// Stand-in backend (not the real server): goods, cart, addresses, orders, the merchant side, ad pushes and pay.
package backend;

import static backend.Backend.obj;
import static backend.Backend.ok;
import static backend.Backend.refuse;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.math.BigDecimal;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Orders: 0 unpaid, 1 paid (to ship), 2 shipped, 3 done, 4 cancelled. Stock is held when an order is made and
 * given back when it is cancelled. Pay is not rebuilt: getWechatPay / getAliPay answer what the pay SDKs take,
 * and only Backend.markPaid (the test playing the pay service) pays an order.
 */
final class Shop {

    static final String WX_APP_ID = "YOUR_WX_APP_ID";
    static final String WX_PARTNER_ID = "1900000109";
    static final String ALI_APP_ID = "2021000000000000";

    private final State s;

    Shop(State s) {
        this.s = s;
    }

    void register(Map<String, Backend.Route> r) {
        r.put("getGoodsDetails", this::goodsDetails);
        r.put("getAddCart", this::addCart);
        r.put("getCartList", this::cartList);
        r.put("getUpCarNum", this::upCarNum);
        r.put("getUserCarDel", this::cartDel);
        r.put("getAddressList", this::addressList);
        r.put("getAddressRegion", this::regions);
        r.put("getAddressAdd", c -> saveAddress(c, new State.Address()));
        r.put("getAddressDel", this::addressDel);
        r.put("getAddressUpdate", c -> saveAddress(c, myAddress(c)));
        r.put("getCreateOrder", this::createOrder);
        r.put("getCancelOrder", this::cancelOrder);
        r.put("getConfirmOrder", this::confirmOrder);
        r.put("getMyOrderList", this::myOrders);
        r.put("getCenterOrderList", this::centerOrders);
        r.put("getCourierCompanyList", c -> ok("获取成功", new ArrayList<>(s.courierCompanies)));
        r.put("getSendOutGoods", this::sendOut);
        r.put("getMerchantInfo", this::merchantInfo);
        r.put("getExposurePrice", this::exposurePrice);
        r.put("getPostGoodsVideo", this::postGoodsVideo);
        r.put("getWechatPay", this::wechatPay);
        r.put("getAliPay", this::aliPay);
    }

    // ---- goods and cart ----

    private State.Goods goods(Backend.Call c, String key) {
        State.Goods g = s.goods(c.need(key, "商品不存在"));
        if (g == null) throw refuse("商品不存在");
        return g;
    }

    private static int count(String text) {
        try {
            int n = Integer.parseInt(text.trim());
            if (n < 1) throw refuse("购买数量不正确");
            return n;
        } catch (NumberFormatException e) {
            throw refuse("购买数量不正确");
        }
    }

    /** GoodsBean: every field a string. */
    private Backend.Reply goodsDetails(Backend.Call c) {
        State.Goods g = goods(c, "goods_id");
        List<String> pictures = new ArrayList<>();
        for (String p : g.describeImg.split(",")) if (!p.trim().isEmpty()) pictures.add(c.url(p.trim()));
        return ok("获取成功", obj("id", g.id, "name", g.name, "cover_img", c.url(g.coverImg),
                "num", String.valueOf(g.num), "price", g.price.toPlainString(),
                "describe_img", String.join(",", pictures)));
    }

    private Map<String, Integer> cart(State.User u) {
        Map<String, Integer> cart = s.carts.get(u.id);
        if (cart == null) {
            cart = new LinkedHashMap<>();
            s.carts.put(u.id, cart);
        }
        return cart;
    }

    private Backend.Reply addCart(Backend.Call c) {
        State.Goods g = goods(c, "goods_id");
        int n = count(c.get("goods_num"));
        Map<String, Integer> cart = cart(c.user);
        int total = n + (cart.containsKey(g.id) ? cart.get(g.id) : 0);
        if (total > g.num) throw refuse("库存不足");
        cart.put(g.id, total);
        return ok("加入购物车成功", null);
    }

    /** CartListBean: goods_num a number. */
    private Backend.Reply cartList(Backend.Call c) {
        List<Object> rows = new ArrayList<>();
        Map<String, Integer> cart = cart(c.user);
        cart.keySet().removeIf(id -> s.goods(id) == null);
        for (Map.Entry<String, Integer> e : cart.entrySet()) {
            State.Goods g = s.goods(e.getKey());
            rows.add(obj("goods_id", g.id, "goods_name", g.name, "price", g.price.toPlainString(),
                    "goods_cover_img", c.url(g.coverImg), "goods_num", e.getValue()));
        }
        return ok(rows.isEmpty() ? "购物车是空的" : "获取成功", rows);
    }

    private Backend.Reply upCarNum(Backend.Call c) {
        State.Goods g = goods(c, "goods_id");
        Map<String, Integer> cart = cart(c.user);
        if (!cart.containsKey(g.id)) throw refuse("购物车中没有该商品");
        int n = count(c.get("goods_num"));
        if (n > g.num) throw refuse("库存不足");
        cart.put(g.id, n);
        return ok("修改成功", null);
    }

    private Backend.Reply cartDel(Backend.Call c) {
        String ids = c.need("goods_ids", "请选择商品");
        Map<String, Integer> cart = cart(c.user);
        for (String id : ids.split(",")) cart.remove(id.trim());
        return ok("删除成功", null);
    }

    // ---- addresses ----

    /** AddressBean: every field a string, is_default "1"/"0". */
    static Map<String, Object> addressBean(State.Address a) {
        return obj("id", a.id, "consignee", a.consignee, "phone", a.phone, "province", a.province,
                "city", a.city, "district", a.district, "address", a.address, "province_id", a.provinceId,
                "city_id", a.cityId, "district_id", a.districtId, "is_default", a.isDefault ? "1" : "0");
    }

    private List<State.Address> addressesOf(State.User u) {
        List<State.Address> out = new ArrayList<>();
        for (State.Address a : s.addresses.values()) if (a.userId.equals(u.id)) out.add(a);
        return out;
    }

    private State.Address myAddress(Backend.Call c) {
        State.Address a = s.addresses.get(c.need("address_id", "地址不存在"));
        if (a == null || !a.userId.equals(c.user.id)) throw refuse("地址不存在");
        return a;
    }

    private Backend.Reply addressList(Backend.Call c) {
        List<Object> rows = new ArrayList<>();
        for (State.Address a : addressesOf(c.user)) if (a.isDefault) rows.add(addressBean(a));
        for (State.Address a : addressesOf(c.user)) if (!a.isDefault) rows.add(addressBean(a));
        return ok(rows.isEmpty() ? "暂无数据" : "获取成功", rows);
    }

    /** ProvinceModel {id, name, cityList[{id, name, distinctList[{id, name}]}]}. */
    private Backend.Reply regions(Backend.Call c) {
        List<Object> provinces = new ArrayList<>();
        for (State.Region p : s.regions) {
            List<Object> cities = new ArrayList<>();
            for (State.Region city : p.children) {
                List<Object> districts = new ArrayList<>();
                for (State.Region d : city.children) districts.add(obj("id", d.id, "name", d.name));
                cities.add(obj("id", city.id, "name", city.name, "distinctList", districts));
            }
            provinces.add(obj("id", p.id, "name", p.name, "cityList", cities));
        }
        return ok("获取成功", provinces);
    }

    private Backend.Reply saveAddress(Backend.Call c, State.Address a) {
        String consignee = c.need("consignee", "请输入收货人");
        String phone = c.need("phone", "请输入手机号");
        if (!phone.matches("1\\d{10}")) throw refuse("手机号格式不正确");
        State.Region p = s.region(s.regions, c.get("province_id"));
        State.Region city = p == null ? null : s.region(p.children, c.get("city_id"));
        State.Region d = city == null ? null : s.region(city.children, c.get("district_id"));
        if (d == null) throw refuse("请选择所在地区");
        String address = c.need("address", "请输入详细地址");
        boolean isNew = a.id == null;
        List<State.Address> mine = addressesOf(c.user);
        boolean makeDefault = "1".equals(c.get("is_default")) || (isNew && mine.isEmpty());
        if (makeDefault) for (State.Address o : mine) o.isDefault = false;
        if (isNew) {
            a.id = s.nextId();
            a.userId = c.user.id;
            s.addresses.put(a.id, a);
        }
        a.consignee = consignee;
        a.phone = phone;
        a.provinceId = p.id;
        a.province = p.name;
        a.cityId = city.id;
        a.city = city.name;
        a.districtId = d.id;
        a.district = d.name;
        a.address = address;
        a.isDefault = makeDefault;
        return ok(isNew ? "添加成功" : "修改成功", null);
    }

    private Backend.Reply addressDel(Backend.Call c) {
        s.addresses.remove(myAddress(c).id);
        return ok("删除成功", null);
    }

    // ---- orders ----

    private Backend.Reply createOrder(Backend.Call c) {
        State.Address address = s.addresses.get(c.get("address_id"));
        if (address == null || !address.userId.equals(c.user.id)) throw refuse("请选择收货地址");
        String payType = c.get("pay_type");
        if (!payType.equals("2") && !payType.equals("3")) throw refuse("请选择支付方式");
        JsonArray items;
        try {
            items = JsonParser.parseString(c.need("goods", "请选择商品")).getAsJsonArray();
        } catch (RuntimeException e) {
            if (e instanceof Backend.Refusal) throw e;
            throw refuse("请选择商品");
        }
        if (items.size() == 0) throw refuse("请选择商品");
        Map<String, Integer> wanted = new LinkedHashMap<>();
        for (JsonElement e : items) {
            JsonObject o = e.getAsJsonObject();
            String id = o.has("goods_id") && !o.get("goods_id").isJsonNull() ? o.get("goods_id").getAsString() : "";
            State.Goods g = s.goods(id);
            if (g == null) throw refuse("商品不存在");
            int n = count(o.has("goods_num") && !o.get("goods_num").isJsonNull() ? o.get("goods_num").getAsString() : "");
            wanted.put(id, n + (wanted.containsKey(id) ? wanted.get(id) : 0));
        }
        String sellerId = null;
        for (Map.Entry<String, Integer> e : wanted.entrySet()) {
            State.Goods g = s.goods(e.getKey());
            if (g.sellerId.equals(c.user.id)) throw refuse("不能购买自己的商品");
            if (sellerId != null && !sellerId.equals(g.sellerId)) throw refuse("不同商家的商品请分开下单");
            sellerId = g.sellerId;
            if (e.getValue() > g.num) throw refuse(g.name + "库存不足");
        }
        State.Order o = newOrder(c.user, "goods", BigDecimal.ZERO);
        o.sellerId = sellerId;
        o.payType = payType;
        o.remarks = c.get("remarks");
        o.address = snapshot(address);
        BigDecimal money = BigDecimal.ZERO;
        for (Map.Entry<String, Integer> e : wanted.entrySet()) {
            State.Goods g = s.goods(e.getKey());
            g.num -= e.getValue();
            State.OrderLine line = new State.OrderLine();
            line.goodsId = g.id;
            line.name = g.name;
            line.coverImg = g.coverImg;
            line.goodsPrice = g.price;
            line.goodsNum = e.getValue();
            o.lines.add(line);
            money = money.add(g.price.multiply(BigDecimal.valueOf(e.getValue())));
        }
        o.money = money.setScale(2);
        if ("1".equals(c.get("fromcart"))) cart(c.user).keySet().removeAll(wanted.keySet());
        return ok("下单成功", obj("orderid", o.id));
    }

    private State.Order newOrder(State.User buyer, String payFrom, BigDecimal money) {
        State.Order o = new State.Order();
        o.id = s.nextOrderId();
        o.payFrom = payFrom;
        o.buyerId = buyer.id;
        o.money = money.setScale(2);
        o.time = s.now();
        s.orders.put(o.id, o);
        return o;
    }

    private static State.Address snapshot(State.Address a) {
        State.Address copy = new State.Address();
        copy.id = a.id;
        copy.userId = a.userId;
        copy.consignee = a.consignee;
        copy.phone = a.phone;
        copy.provinceId = a.provinceId;
        copy.cityId = a.cityId;
        copy.districtId = a.districtId;
        copy.province = a.province;
        copy.city = a.city;
        copy.district = a.district;
        copy.address = a.address;
        return copy;
    }

    private State.Order buyerOrder(Backend.Call c) {
        State.Order o = s.order(c.need("orderid", "订单不存在"));
        if (o == null || !o.buyerId.equals(c.user.id) || !"goods".equals(o.payFrom)) throw refuse("订单不存在");
        return o;
    }

    private Backend.Reply cancelOrder(Backend.Call c) {
        State.Order o = buyerOrder(c);
        if (o.status != 0 && o.status != 1) throw refuse("当前订单不能取消");
        if (o.status == 1) {
            State.User seller = s.user(o.sellerId);
            seller.freezeGoodsBalance = seller.freezeGoodsBalance.subtract(o.money);
            s.log(seller.id, State.KIND_MERCHANT, "订单取消", "-" + o.money.toPlainString());
            s.notify(seller.id, "订单已取消", "订单" + o.id + "已被买家取消", "");
        }
        for (State.OrderLine line : o.lines) {
            State.Goods g = s.goods(line.goodsId);
            if (g != null) g.num += line.goodsNum;
        }
        o.status = 4;
        return ok("取消成功", null);
    }

    private Backend.Reply confirmOrder(Backend.Call c) {
        State.Order o = buyerOrder(c);
        if (o.status != 2) throw refuse("当前订单不能确认收货");
        o.status = 3;
        State.User seller = s.user(o.sellerId);
        seller.freezeGoodsBalance = seller.freezeGoodsBalance.subtract(o.money);
        seller.goodsBalance = seller.goodsBalance.add(o.money);
        s.log(seller.id, State.KIND_MERCHANT, "订单完成，货款解冻", "+" + o.money.toPlainString());
        return ok("确认收货成功", null);
    }

    /** OrderBean: status, money, goods_num as strings; address an AddressBean; goods the lines. */
    private Map<String, Object> orderBean(Backend.Call c, State.Order o) {
        List<Object> goods = new ArrayList<>();
        for (State.OrderLine l : o.lines) {
            goods.add(obj("goods_id", l.goodsId, "name", l.name, "cover_img", c.url(l.coverImg),
                    "goods_num", String.valueOf(l.goodsNum), "goods_price", l.goodsPrice.toPlainString()));
        }
        return obj("orderid", o.id, "time", o.time, "money", o.money.toPlainString(),
                "status", String.valueOf(o.status), "pay_type", o.payType, "remarks", o.remarks,
                "courier_company", o.courierCompany, "courier_number", o.courierNumber == null ? "" : o.courierNumber,
                "address", o.address == null ? null : addressBean(o.address), "goods", goods);
    }

    private Backend.Reply myOrders(Backend.Call c) {
        String status = c.get("status");
        List<Object> rows = new ArrayList<>();
        for (State.Order o : Backend.reversed(s.orders.values())) {
            if (!"goods".equals(o.payFrom) || !o.buyerId.equals(c.user.id)) continue;
            if (status.isEmpty() || status.equals("all") || status.equals(String.valueOf(o.status))) {
                rows.add(orderBean(c, o));
            }
        }
        return Backend.page(rows, c.page());
    }

    /** The seller's paid orders ("all", or one status of 1..3). */
    private Backend.Reply centerOrders(Backend.Call c) {
        String status = c.get("status");
        List<Object> rows = new ArrayList<>();
        for (State.Order o : Backend.reversed(s.orders.values())) {
            if (!"goods".equals(o.payFrom) || !c.user.id.equals(o.sellerId) || !o.paid) continue;
            if (status.isEmpty() || status.equals("all") || status.equals(String.valueOf(o.status))) {
                rows.add(orderBean(c, o));
            }
        }
        return Backend.page(rows, c.page());
    }

    /** The courier number arrives under the app's key "necourier_numberws_id". */
    private Backend.Reply sendOut(Backend.Call c) {
        State.Order o = s.order(c.need("orderid", "订单不存在"));
        if (o == null || !c.user.id.equals(o.sellerId)) throw refuse("订单不存在");
        if (o.status != 1) throw refuse("当前订单不能发货");
        String company = c.need("courier_company", "请选择快递公司");
        if (!s.courierCompanies.contains(company)) throw refuse("请选择快递公司");
        String number = c.need("necourier_numberws_id", "请输入快递单号");
        o.courierCompany = company;
        o.courierNumber = number;
        o.status = 2;
        s.notify(o.buyerId, "订单已发货", "您的订单" + o.id + "已发货，" + company + "，快递单号：" + number,
                o.lines.isEmpty() ? "" : o.lines.get(0).coverImg);
        return ok("发货成功", null);
    }

    /** MerchantInfoBean: every figure a string. */
    private Backend.Reply merchantInfo(Backend.Call c) {
        BigDecimal today = BigDecimal.ZERO.setScale(2), total = BigDecimal.ZERO.setScale(2);
        int toShip = 0;
        for (State.Order o : s.orders.values()) {
            if (!"goods".equals(o.payFrom) || !c.user.id.equals(o.sellerId) || !o.paid || o.status == 4) continue;
            total = total.add(o.money);
            if (s.today().equals(o.paidDay)) today = today.add(o.money);
            if (o.status == 1) toShip++;
        }
        State.User u = c.user;
        return ok("获取成功", obj("today_turnover", today.toPlainString(), "total_turnover", total.toPlainString(),
                "goods_balance", u.goodsBalance.toPlainString(),
                "freeze_goods_balance", u.freezeGoodsBalance.toPlainString(),
                "send_out_goods", String.valueOf(toShip)));
    }

    // ---- ad push ----

    /** ExposureBean {ad_space_price, exposure[{num, price}]}, all strings. */
    private Backend.Reply exposurePrice(Backend.Call c) {
        List<Object> tiers = new ArrayList<>();
        for (State.Tier t : s.tiers) tiers.add(obj("num", t.num, "price", t.price.toPlainString()));
        return ok("获取成功", obj("ad_space_price", s.adSpacePrice.toPlainString(), "exposure", tiers));
    }

    /** Makes the goods (when named), an unpublished ad video and its "video" order: ad space + tier price. */
    private Backend.Reply postGoodsVideo(Backend.Call c) {
        String url = c.need("url", "请上传视频");
        String exposure = c.need("exposure", "请选择曝光量");
        State.Tier tier = null;
        for (State.Tier t : s.tiers) if (t.num.equals(exposure)) tier = t;
        if (tier == null) throw refuse("请选择曝光量");
        State.Goods g = null;
        String goodsName = c.get("goods_name");
        if (!goodsName.isEmpty()) {
            BigDecimal price;
            try {
                price = new BigDecimal(c.get("goods_price"));
            } catch (NumberFormatException e) {
                throw refuse("请输入正确的商品价格");
            }
            if (price.signum() <= 0 || price.scale() > 2) throw refuse("请输入正确的商品价格");
            int num;
            try {
                num = Integer.parseInt(c.get("goods_num"));
            } catch (NumberFormatException e) {
                throw refuse("请输入正确的库存");
            }
            if (num < 1) throw refuse("请输入正确的库存");
            g = new State.Goods();
            g.id = s.nextId();
            g.sellerId = c.user.id;
            g.name = goodsName;
            g.price = price.setScale(2);
            g.num = num;
            g.coverImg = c.need("goods_cover_img", "请上传商品图片");
            g.describeImg = c.get("goods_describe_img").replaceAll(",+$", "");
            s.goods.put(g.id, g);
        }
        State.Video v = new State.Video();
        v.id = s.nextId();
        v.userId = c.user.id;
        v.url = url;
        String cover = c.get("cover_img");
        v.coverImg = cover.isEmpty() ? url + Videos.SNAPSHOT : cover;
        v.content = c.get("content");
        v.goodsId = g == null ? null : g.id;
        v.ad = true;
        v.published = false;
        v.exposureLeft = Integer.parseInt(tier.num);
        v.time = s.now();
        v.seq = s.nextSeq();
        s.videos.put(v.id, v);
        State.Order o = newOrder(c.user, "video", s.adSpacePrice.add(tier.price));
        o.videoId = v.id;
        o.exposure = v.exposureLeft;
        return ok("提交成功", obj("orderid", o.id));
    }

    // ---- pay ----

    private State.Order payable(Backend.Call c) {
        String from = c.need("pay_from", "订单不存在");
        State.Order o = s.order(c.need("orderid", "订单不存在"));
        if (o == null || !o.buyerId.equals(c.user.id) || !o.payFrom.equals(from)) throw refuse("订单不存在");
        if (o.status == 4) throw refuse("订单已取消");
        if (o.paid) throw refuse("订单已支付");
        return o;
    }

    /** PayBean {appid, partnerid, prepayid, package, noncestr, timestamp, sign}. */
    private Backend.Reply wechatPay(Backend.Call c) {
        State.Order o = payable(c);
        o.payType = "2";
        String nonce = Backend.newToken();
        String timestamp = String.valueOf(s.clock.millis() / 1000);
        String prepayId = "wx" + timestamp + o.id;
        // The prepay id is made here from the timestamp and order id, whereas in the WeChat Pay
        // APP flow prepay_id is issued by WeChat's unified-order API, so this id is known only to
        // this backend.
        String sign = md5("appid=" + WX_APP_ID + "&noncestr=" + nonce + "&package=Sign=WXPay&partnerid="
                + WX_PARTNER_ID + "&prepayid=" + prepayId + "&timestamp=" + timestamp).toUpperCase();
        return ok("获取成功", obj("appid", WX_APP_ID, "partnerid", WX_PARTNER_ID, "prepayid", prepayId,
                "package", "Sign=WXPay", "noncestr", nonce, "timestamp", timestamp, "sign", sign));
    }

    /** data: the order string handed to the Alipay SDK. */
    private Backend.Reply aliPay(Backend.Call c) {
        State.Order o = payable(c);
        o.payType = "3";
        String biz = "{\"out_trade_no\":\"" + o.id + "\",\"total_amount\":\"" + o.money.toPlainString()
                + "\",\"subject\":\"" + ("video".equals(o.payFrom) ? "广告推送" : "商品订单") + "\","
                + "\"product_code\":\"QUICK_MSECURITY_PAY\"}";
        String unsigned = "app_id=" + ALI_APP_ID + "&biz_content=" + enc(biz) + "&charset=utf-8"
                + "&method=alipay.trade.app.pay&sign_type=RSA2&timestamp=" + enc(s.now()) + "&version=1.0";
        // Although sign_type reads RSA2, the sign appended here is the URL-encoded MD5 hex of the
        // unsigned string, whereas Alipay expects an RSA2 (SHA256withRSA) signature made with the
        // merchant's private key.
        return ok("获取成功", unsigned + "&sign=" + enc(md5(unsigned)));
    }

    /** The pay service's notice: goods 0 -> 1 (money frozen for the seller); "video" publishes the ad. */
    boolean markPaid(String orderId) {
        State.Order o = s.order(orderId);
        if (o == null || o.paid || o.status != 0) return false;
        o.paid = true;
        o.paidDay = s.today();
        o.status = 1;
        if ("video".equals(o.payFrom)) {
            State.Video v = s.video(o.videoId);
            if (v != null) {
                v.published = true;
                v.seq = s.nextSeq();
                v.time = s.now();
            }
            s.notify(o.buyerId, "广告已发布", "您的广告已开始投放，曝光量" + o.exposure, v == null ? "" : v.coverImg);
        } else {
            State.User seller = s.user(o.sellerId);
            seller.freezeGoodsBalance = seller.freezeGoodsBalance.add(o.money);
            s.log(seller.id, State.KIND_MERCHANT, "订单收入（待确认收货）", "+" + o.money.toPlainString());
            s.notify(seller.id, "新订单", "您有新的订单" + o.id + "，请及时发货",
                    o.lines.isEmpty() ? "" : o.lines.get(0).coverImg);
        }
        return true;
    }

    private static String enc(String text) {
        try {
            return URLEncoder.encode(text, "UTF-8");
        } catch (java.io.UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String md5(String text) {
        try {
            byte[] d = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder b = new StringBuilder();
            for (byte x : d) b.append(String.format("%02x", x));
            return b.toString();
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
