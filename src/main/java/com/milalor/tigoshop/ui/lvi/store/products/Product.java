/*
 * Adapts the shop's product and lend product models into one shape for the store, so callers read
 * both kinds through the same getters. Each constructor copies the fields its source has and fills
 * the rest with fixed values. The shop's type text is mapped to ProductType by typeOf. Prices are
 * kept as numbers and formatted on demand by formatPrice, which PromoItem also uses, and
 * getAnalyticsData packs the main fields into a map.
 */
package com.milalor.tigoshop.ui.lvi.store.products;

import com.milalor.tigoshop.data.remote.model.ShopModels;
import com.milalor.tigoshop.ui.store.products.model.ProductResource;
import com.milalor.tigoshop.util.AccountInfo;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * A product as the store's rows and the purchase sheet show it: one of the shop's products, or a
 * lend product (an advance on the balance).
 */
public class Product {

    /** REGULAR, SUBSCRIPTION and LEND come from the shop; TIGO_MONEY is a product sold by mobile money. */
    public enum ProductType {
        REGULAR, SUBSCRIPTION, LEND, TIGO_MONEY
    }

    private final String id;
    private final String name;
    private final String description;
    private final String expiration;
    private final String category;
    private final String brand;
    private final double priceValue;
    private final double fee;
    private final String currency;
    private final String durationTime;
    private final String imageUrl;
    private final ProductType type;
    private final String bannerId;
    private final String bannerName;
    private final int bannerPosition;
    private final List<String> prerequisites;
    private final List<String> paymentMethods;
    /**
     * Filled only by the shop-product constructor, so a lend product always has an empty list.
     */
    private final ArrayList<ProductResource> resources = new ArrayList<>();

    public Product(ShopModels.Product product) {
        id = product.getId();
        name = product.getName();
        description = product.getDescription();
        expiration = product.getValidity();
        category = product.getCategory();
        brand = product.getBrand();
        priceValue = product.getPrice();
        // Only lend products carry a fee, so a shop product's fee is always 0.
        fee = 0;
        currency = product.getCurrency();
        durationTime = product.getDurationTime();
        imageUrl = product.getImageUrl();
        type = typeOf(product.getType());
        bannerId = product.getBannerId();
        bannerName = product.getBannerName();
        bannerPosition = product.getBannerPosition();
        prerequisites = product.getPrerequisites();
        paymentMethods = product.getPaymentMethods();
        // Each shop resource is wrapped once here, so getResources returns the same converted list
        // on every call.
        for (ShopModels.Resource resource : product.getResources()) {
            resources.add(new ProductResource(resource));
        }
    }

    /** A lend product: its price is the amount lent, repaid with the fee. */
    public Product(ShopModels.LendProduct product) {
        id = product.getId();
        name = product.getName();
        description = product.getDescription();
        expiration = product.getValidity();
        // A lend product is always filed under BALANCE and has no brand, duration, image or
        // banner.
        category = "BALANCE";
        brand = null;
        priceValue = product.getAmount();
        fee = product.getFee();
        currency = product.getCurrency();
        durationTime = null;
        imageUrl = null;
        type = ProductType.LEND;
        bannerId = null;
        bannerName = null;
        bannerPosition = 0;
        prerequisites = Collections.emptyList();
        // LEND is the only payment method listed, so a lend product never offers balance or mobile
        // money here.
        paymentMethods = Collections.singletonList(ProductType.LEND.name());
    }

    /**
     * Compares the name with each ProductType, ignoring case: "subscription" gives SUBSCRIPTION
     * and "tigo_money" gives TIGO_MONEY. A null name gives REGULAR, because equalsIgnoreCase(null)
     * is false, and so does any unknown name.
     */
    private static ProductType typeOf(String name) {
        for (ProductType type : ProductType.values()) {
            if (type.name().equalsIgnoreCase(name)) {
                return type;
            }
        }
        return ProductType.REGULAR;
    }

    /** An amount of money as the shop shows it: "$5.000". */
    public static String formatPrice(double amount) {
        // The integer formatter drops the decimals by rounding half to even, so 4999.5 gives 5000.
        // It groups thousands with the separator of the Spanish locale for the account's region,
        // which gives "$5.000" where that separator is a dot. The "$" is fixed, whatever the
        // currency field holds.
        return "$" + NumberFormat.getIntegerInstance(new Locale("es", AccountInfo.getInstance().getRegion())).format(amount);
    }

    public String getId() { return id; }
    public String getName() { return name; }
    public String getDescription() { return description; }
    public String getExpiration() { return expiration; }
    public String getCategory() { return category; }
    public String getBrand() { return brand; }
    /**
     * Formats the stored number again on every call rather than caching the text.
     */
    public String getPrice() { return formatPrice(priceValue); }
    public double getPriceValue() { return priceValue; }
    public double getFee() { return fee; }
    public String getCurrency() { return currency; }
    public String getDurationTime() { return durationTime; }
    public String getImageUrl() { return imageUrl; }
    public ProductType getType() { return type; }
    public String getBannerId() { return bannerId; }
    public String getBannerName() { return bannerName; }
    public int getBannerPosition() { return bannerPosition; }
    /** The ids of the products to buy before this one. */
    public List<String> getPrerequisites() { return prerequisites; }
    /** BALANCE, TIGO_MONEY or LEND. */
    public List<String> getPaymentMethods() { return paymentMethods; }
    public ArrayList<ProductResource> getResources() { return resources; }

    /** The product as the analytics product lists carry it. */
    public Map<String, Object> getAnalyticsData() {
        // A new HashMap on each call, so callers may change it freely. Brand is null for lend
        // products, and price is the raw number, not the formatted text.
        Map<String, Object> data = new HashMap<>();
        data.put("id", id);
        data.put("name", name);
        data.put("category", category);
        data.put("brand", brand);
        data.put("price", priceValue);
        data.put("currency", currency);
        return data;
    }
}
