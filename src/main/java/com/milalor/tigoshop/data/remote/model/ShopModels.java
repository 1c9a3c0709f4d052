/*
 * Holds plain data classes that Gson fills by reflection from the shop's JSON; TopUpRequest is the
 * one that is turned into a request body instead. Fields are private with getters only, so after
 * parsing the app only reads them. The exceptions are CardInfo, which its Builder also assembles,
 * and TopUpRequest, which is written through chained setters and never read back. A JSON key that
 * is missing leaves a primitive at 0 or false and a reference at null, while a list with an
 * initializer stays empty. List getters return the stored list itself.
 */
package com.milalor.tigoshop.data.remote.model;

import com.cardentry.library.model.SelectedCard;
import com.milalor.tigoshop.data.api.model.ApiModels;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The Gson models that the shop's endpoints (ShopService) return and take. JSON names are the
 * fields' names in lower case with underscores (DataManager's Gson policy): mainBalance is
 * main_balance. Models carried in intents are Serializable.
 */
public final class ShopModels {

    private ShopModels() {
    }

    /** GET config: the app's flags and values; AppConfig reads them. */
    public static class Config {
        private boolean maintenance;
        private String country;
        private String decimalSeparator;
        private boolean ssoLoginEnabled;
        private String ssoClientId;
        private boolean updateRequired;
        private boolean appExpired;
        /**
         * updateAppUrl, internetDetailsUrl, tigoMoneyUrl and tigoMoneyStoreUrl are kept as plain
         * strings, with no check of their form.
         */
        private String updateAppUrl;
        private boolean chatEnabled;
        private boolean internetDetailsEnabled;
        private boolean internetDetailsWebEnabled;
        private String internetDetailsUrl;
        private boolean monthlyUsageEnabled;
        private boolean internetUsageEnabled;
        private boolean cardManagementEnabled;
        private boolean subscriptionsEnabled;
        private boolean favoritesEnabled;
        /**
         * Maps to the key can_remove_favorite_numbers; its getter keeps the field's own name
         * rather than taking an is prefix.
         */
        private boolean canRemoveFavoriteNumbers;
        private boolean storeAvailable;
        private boolean creditCardSectionEnabled;
        private boolean creditCardMethodEnabled;
        private boolean tigoMoneyEnabled;
        private boolean tigoMoneyPromoEnabled;
        private boolean balanceLendEnabled;
        private boolean upsellPrerequisitesEnabled;
        private boolean productResourcesEnabled;
        private boolean additionalInfoHidden;
        /**
         * emailHidden and emailRequired are read separately, and nothing here stops both from
         * being true.
         */
        private boolean emailHidden;
        private boolean emailRequired;
        private boolean creditEnabled;
        private boolean linkColorEnabled;
        private String tigoMoneyUrl;
        private String tigoMoneyStoreUrl;

        /**
         * Getters return the parsed values unchanged; no flag is derived from another.
         */
        public boolean isMaintenance() { return maintenance; }
        public String getCountry() { return country; }
        public String getDecimalSeparator() { return decimalSeparator; }
        public boolean isSsoLoginEnabled() { return ssoLoginEnabled; }
        public String getSsoClientId() { return ssoClientId; }
        public boolean isUpdateRequired() { return updateRequired; }
        public boolean isAppExpired() { return appExpired; }
        public String getUpdateAppUrl() { return updateAppUrl; }
        public boolean isChatEnabled() { return chatEnabled; }
        public boolean isInternetDetailsEnabled() { return internetDetailsEnabled; }
        public boolean isInternetDetailsWebEnabled() { return internetDetailsWebEnabled; }
        public String getInternetDetailsUrl() { return internetDetailsUrl; }
        public boolean isMonthlyUsageEnabled() { return monthlyUsageEnabled; }
        public boolean isInternetUsageEnabled() { return internetUsageEnabled; }
        public boolean isCardManagementEnabled() { return cardManagementEnabled; }
        public boolean isSubscriptionsEnabled() { return subscriptionsEnabled; }
        public boolean isFavoritesEnabled() { return favoritesEnabled; }
        public boolean canRemoveFavoriteNumbers() { return canRemoveFavoriteNumbers; }
        public boolean isStoreAvailable() { return storeAvailable; }
        public boolean isCreditCardSectionEnabled() { return creditCardSectionEnabled; }
        public boolean isCreditCardMethodEnabled() { return creditCardMethodEnabled; }
        public boolean isTigoMoneyEnabled() { return tigoMoneyEnabled; }
        public boolean isTigoMoneyPromoEnabled() { return tigoMoneyPromoEnabled; }
        public boolean isBalanceLendEnabled() { return balanceLendEnabled; }
        public boolean isUpsellPrerequisitesEnabled() { return upsellPrerequisitesEnabled; }
        public boolean isProductResourcesEnabled() { return productResourcesEnabled; }
        public boolean isAdditionalInfoHidden() { return additionalInfoHidden; }
        public boolean isEmailHidden() { return emailHidden; }
        public boolean isEmailRequired() { return emailRequired; }
        public boolean isCreditEnabled() { return creditEnabled; }
        public boolean isLinkColorEnabled() { return linkColorEnabled; }
        public String getTigoMoneyUrl() { return tigoMoneyUrl; }
        public String getTigoMoneyStoreUrl() { return tigoMoneyStoreUrl; }
    }

    /** POST auth/tokens: the session. */
    public static class Token {
        private String accessToken;
        private String userId;
        private String email;
        private String name;
        private String msisdn;

        public String getAccessToken() { return accessToken; }
        public String getUserId() { return userId; }
        public String getEmail() { return email; }
        public String getName() { return name; }
        public String getMsisdn() { return msisdn; }
    }

    /** GET users/profile: the account and the values CurrentUser and util.UserProfile read. */
    public static class UserProfile {
        private String id;
        private String msisdn;
        private String name;
        private String email;
        /** "prepaid" or "postpaid". */
        private String accountType;
        /** "active" or "inactive". */
        private String status;
        private boolean cardManagementAccess;
        /**
         * Key show_save_card_promo; its getter is named shouldShowSaveCardPromo.
         */
        private boolean showSaveCardPromo;
        private String saveCardPromoText;
        private String profileUrl;
        private String transactionUrl;
        private String noCardsError;
        /**
         * defaultTopUpAmount is text, not a number, and is null when absent.
         */
        private String defaultTopUpAmount;
        private boolean savedCardsEnabled;
        private boolean openProfileAfterPurchase;

        public String getId() { return id; }
        public String getMsisdn() { return msisdn; }
        public String getName() { return name; }
        public String getEmail() { return email; }
        public String getAccountType() { return accountType; }
        public String getStatus() { return status; }
        /**
         * An exact, case-sensitive match on the literal: null or "POSTPAID" gives false, so any
         * unrecognised account type counts as not postpaid.
         */
        public boolean isPostpaid() { return "postpaid".equals(accountType); }
        /**
         * Same rule as isPostpaid: only the exact text "inactive" counts, so a null status means
         * not inactive.
         */
        public boolean isInactive() { return "inactive".equals(status); }
        public boolean hasCardManagementAccess() { return cardManagementAccess; }
        public boolean shouldShowSaveCardPromo() { return showSaveCardPromo; }
        public String getSaveCardPromoText() { return saveCardPromoText; }
        public String getProfileUrl() { return profileUrl; }
        public String getTransactionUrl() { return transactionUrl; }
        public String getNoCardsError() { return noCardsError; }
        public String getDefaultTopUpAmount() { return defaultTopUpAmount; }
        public boolean isSavedCardsEnabled() { return savedCardsEnabled; }
        public boolean shouldOpenProfileAfterPurchase() { return openProfileAfterPurchase; }
    }

    /** GET balance_categories: the main balance and the packages by category. */
    public static class Balance {
        /**
         * A double, so it reads 0.0 when the key is missing; currency names the unit separately.
         */
        private double mainBalance;
        private String currency;
        /**
         * Starts as an empty list, so getCategory can loop even when the JSON has no categories
         * key.
         */
        private List<BalanceCategory> categories = new ArrayList<>();

        public double getMainBalance() { return mainBalance; }
        public String getCurrency() { return currency; }

        /** The category of this type (DATA, VOICE, SMS), or null. */
        public BalanceCategory getCategory(String type) {
            for (BalanceCategory category : categories) {
                if (category.type.equals(type)) {
                    return category;
                }
            }
            return null;
        }
    }

    /**
     * One named group of balance entries; Balance.getCategory finds it by type, case-sensitively.
     */
    public static class BalanceCategory {
        private String type;
        private String name;
        private List<BalanceEntry> items = new ArrayList<>();

        public String getType() { return type; }
        public String getName() { return name; }
        /**
         * Returns the stored list itself, so a caller that adds or removes entries changes this
         * model.
         */
        public List<BalanceEntry> getItems() { return items; }
    }

    /** One package of a category: "1 GB" until its expiration. */
    public static class BalanceEntry {
        private String name;
        /**
         * amount and expiration keep the server's text; nothing here parses them.
         */
        private String amount;
        private String expiration;

        public String getName() { return name; }
        public String getAmount() { return amount; }
        public String getExpiration() { return expiration; }
    }

    /** GET lend/score. */
    public static class LendScore {
        private double totalDebt;
        private double credit;
        private String currency;

        public double getTotalDebt() { return totalDebt; }
        public double getCredit() { return credit; }
        public String getCurrency() { return currency; }
    }

    /** GET banners: colours are "#RRGGBB"; link is an app link, or null. */
    public static class Banner {
        private String id;
        private String name;
        private String title;
        private String description;
        private String buttonText;
        /**
         * Colours are kept as strings; nothing here parses or checks them.
         */
        private String backgroundColor;
        private String titleColor;
        private String descriptionColor;
        private String buttonTextColor;
        private String buttonBackgroundColor;
        private String imageUrl;
        /**
         * Null both when the key is missing and when the server sends null, so the two cases look
         * the same.
         */
        private String link;
        /**
         * position reads 0 when absent, which is the same as an explicit 0.
         */
        private String slot;
        private int position;

        public String getId() { return id; }
        public String getName() { return name; }
        public String getTitle() { return title; }
        public String getDescription() { return description; }
        public String getButtonText() { return buttonText; }
        public String getBackgroundColor() { return backgroundColor; }
        public String getTitleColor() { return titleColor; }
        public String getDescriptionColor() { return descriptionColor; }
        public String getButtonTextColor() { return buttonTextColor; }
        public String getButtonBackgroundColor() { return buttonBackgroundColor; }
        public String getImageUrl() { return imageUrl; }
        public String getLink() { return link; }
        public String getSlot() { return slot; }
        public int getPosition() { return position; }
    }

    /** GET /api/v2/data_usages: one bucket per hour (one day) or per day, oldest first. */
    public static class DataUsage {
        private String date;
        private int days;
        private List<String> labels = new ArrayList<>();
        private List<AppUsage> apps = new ArrayList<>();

        public String getDate() { return date; }
        public int getDays() { return days; }
        public List<String> getLabels() { return labels; }
        public List<AppUsage> getApps() { return apps; }
    }

    /** One app's bytes per bucket, and their total. */
    public static class AppUsage {
        private String name;
        private String iconUrl;
        /**
         * Unlike the list fields, usage has no initializer, so it is null when the key is absent
         * and must be checked before its length is read.
         */
        private long[] usage;
        /**
         * total comes from the server and is not recomputed from usage.
         */
        private long total;

        public String getName() { return name; }
        public String getIconUrl() { return iconUrl; }
        public long[] getUsage() { return usage; }
        public long getTotal() { return total; }
    }

    /** A resource a product or subscription gives ("100 minutes"), with its kind (DATA, VOICE, SMS, APPS). */
    public static class Resource implements Serializable {
        private String description;
        private String type;

        public String getDescription() { return description; }
        public String getType() { return type; }
    }

    /** GET products: category is DATA, VOICE, SMS or COMBO; type is REGULAR, SUBSCRIPTION or LEND. */
    public static class Product implements Serializable {
        private String id;
        private String name;
        private String description;
        private String category;
        private String type;
        private String brand;
        private double price;
        private String currency;
        private String validity;
        private String durationTime;
        private String imageUrl;
        /**
         * bannerId, bannerName and bannerPosition arrive as separate keys (banner_id, banner_name,
         * banner_position); a missing position reads 0.
         */
        private String bannerId;
        private String bannerName;
        private int bannerPosition;
        /**
         * These lists start empty, so a product without prerequisites, payment methods or
         * resources gives empty lists rather than null.
         */
        private List<String> prerequisites = new ArrayList<>();
        private List<String> paymentMethods = new ArrayList<>();
        private List<Resource> resources = new ArrayList<>();

        public String getId() { return id; }
        public String getName() { return name; }
        public String getDescription() { return description; }
        public String getCategory() { return category; }
        public String getType() { return type; }
        public String getBrand() { return brand; }
        public double getPrice() { return price; }
        public String getCurrency() { return currency; }
        public String getValidity() { return validity; }
        public String getDurationTime() { return durationTime; }
        public String getImageUrl() { return imageUrl; }
        public String getBannerId() { return bannerId; }
        public String getBannerName() { return bannerName; }
        public int getBannerPosition() { return bannerPosition; }
        public List<String> getPrerequisites() { return prerequisites; }
        /** BALANCE and/or TIGO_MONEY. */
        public List<String> getPaymentMethods() { return paymentMethods; }
        public List<Resource> getResources() { return resources; }
    }

    /** GET subscriptions: the user's active subscriptions. */
    public static class Subscription {
        private String productId;
        private String name;
        private String description;
        private double price;
        private String currency;
        /**
         * renewalPeriod and periodLength arrive separately, as renewal_period and period_length;
         * this class does not combine them.
         */
        private String renewalPeriod;
        private int periodLength;
        /**
         * nextRenewal keeps the server's text and is not parsed.
         */
        private String nextRenewal;
        /**
         * upsellIds and resources start empty, so absent keys give empty lists.
         */
        private List<String> upsellIds = new ArrayList<>();
        private List<Resource> resources = new ArrayList<>();

        public String getProductId() { return productId; }
        public String getName() { return name; }
        public String getDescription() { return description; }
        public double getPrice() { return price; }
        public String getCurrency() { return currency; }
        public String getRenewalPeriod() { return renewalPeriod; }
        public int getPeriodLength() { return periodLength; }
        public String getNextRenewal() { return nextRenewal; }
        public List<String> getUpsellIds() { return upsellIds; }
        public List<Resource> getResources() { return resources; }
    }

    /** GET promotions: tag is SUBSCRIPTION, TIGO_MONEY or null; activeSubscription when the user has it. */
    public static class Promotion implements Serializable {
        private String id;
        private String title;
        private String description;
        private String imageUrl;
        private double price;
        private String currency;
        private String category;
        private String durationTime;
        private String tag;
        /**
         * favorite, subscription and activeSubscription read false when absent.
         */
        private boolean favorite;
        private boolean subscription;
        private boolean activeSubscription;
        private String trackingId;
        /**
         * Starts empty, so a promotion without payment methods gives an empty list, not null.
         */
        private List<String> paymentMethods = new ArrayList<>();

        public String getId() { return id; }
        public String getTitle() { return title; }
        public String getDescription() { return description; }
        public String getImageUrl() { return imageUrl; }
        public double getPrice() { return price; }
        public String getCurrency() { return currency; }
        public String getCategory() { return category; }
        public String getDurationTime() { return durationTime; }
        public String getTag() { return tag; }
        public boolean isFavorite() { return favorite; }
        public boolean isSubscription() { return subscription; }
        public boolean isActiveSubscription() { return activeSubscription; }
        public String getTrackingId() { return trackingId; }
        public List<String> getPaymentMethods() { return paymentMethods; }

        // The store's additions.
        private List<Resource> resources = new ArrayList<>();

        /**
         * Returns the list itself, which is empty when the promotion JSON has no resources key.
         */
        public List<Resource> getResources() { return resources; }
    }

    /** GET recommendations. */
    public static class Recommendation {
        private String id;
        private String productId;
        private String title;

        public String getId() { return id; }
        public String getProductId() { return productId; }
        public String getTitle() { return title; }
    }

    /** GET lend/products: an advance of amount, repaid with its fee. */
    public static class LendProduct implements Serializable {
        private String id;
        private String name;
        private String description;
        private double amount;
        private double fee;
        private String currency;
        private String validity;

        public String getId() { return id; }
        public String getName() { return name; }
        public String getDescription() { return description; }
        public double getAmount() { return amount; }
        public double getFee() { return fee; }
        public String getCurrency() { return currency; }
        public String getValidity() { return validity; }
    }

    /** POST purchases: the purchase made and the balance left. */
    public static class Purchase {
        private String transactionId;
        private String productId;
        private String status;
        private String message;
        private double balance;

        public String getTransactionId() { return transactionId; }
        public String getProductId() { return productId; }
        public String getStatus() { return status; }
        public String getMessage() { return message; }
        public double getBalance() { return balance; }
    }

    /** POST lend/products/{id}/loans. */
    public static class LendLoan {
        private String id;
        private String productId;
        private double amount;
        private double fee;
        private String status;
        private String message;

        public String getId() { return id; }
        public String getProductId() { return productId; }
        public double getAmount() { return amount; }
        public double getFee() { return fee; }
        public String getStatus() { return status; }
        public String getMessage() { return message; }
    }

    /** GET favorite_plans: status is active, pending or unavailable; numbers are msisdns, up to slots. */
    public static class FavoritePlan {
        private String id;
        private String name;
        private String description;
        private double price;
        private String currency;
        private String renewalPeriod;
        private String status;
        private int slots;
        private List<String> numbers = new ArrayList<>();

        public String getId() { return id; }
        public String getName() { return name; }
        public String getDescription() { return description; }
        public double getPrice() { return price; }
        public String getCurrency() { return currency; }
        public String getRenewalPeriod() { return renewalPeriod; }
        public String getStatus() { return status; }
        public int getSlots() { return slots; }
        public List<String> getNumbers() { return numbers; }
    }

    /** GET /api/v2/accounts/{msisdn}/status. */
    public static class TopUpAccountStatus {
        private String msisdn;
        private String accountType;
        private boolean active;

        public String getMsisdn() { return msisdn; }
        public String getAccountType() { return accountType; }
        public boolean isActive() { return active; }
    }

    /** GET /api/v2/account. */
    public static class AccountDetails {
        private String msisdn;
        private String name;
        private double balance;
        private String currency;

        public String getMsisdn() { return msisdn; }
        public String getName() { return name; }
        public double getBalance() { return balance; }
        public String getCurrency() { return currency; }
    }

    /** GET /api/v2/topups: one amount offered for a card top-up; value is what the order charges. */
    public static class TopUpAmount implements Serializable {
        private String id;
        private String name;
        private String label;
        /**
         * value stays text, so it passes through with no number parsing or rounding here.
         */
        private String value;

        public String getId() { return id; }
        public String getName() { return name; }
        public String getLabel() { return label; }
        public String getValue() { return value; }
    }

    /**
     * A saved card (GET and POST /api/v2/credit_cards). The holder name, the brand (its friendly
     * name) and the expiry date are each one value under the two names their callers use.
     */
    public static class CardInfo implements Serializable {
        private String id;
        private String token;
        private String reference;
        /**
         * lastFour and maskedNumber are separate server values; this class derives neither from
         * the other.
         */
        private String lastFour;
        private String maskedNumber;
        private String holderName;
        private String bankName;
        private String cardBrand;
        private SelectedCard cardType;
        private String expirationMonth;
        private String expirationYear;
        private String expirationDate;
        /**
         * Maps to the JSON key is_default under the naming policy; its getter is isDefault().
         */
        private boolean isDefault;

        /**
         * Returns a fresh Builder on each call, so cards built separately never share an instance.
         */
        public static Builder builder() {
            return new Builder();
        }

        public String getId() { return id; }
        public String getToken() { return token; }
        public String getReference() { return reference; }
        public String getLastFour() { return lastFour; }
        public String getMaskedNumber() { return maskedNumber; }
        public String getHolderName() { return holderName; }
        public String getCardholderName() { return holderName; }
        public String getBankName() { return bankName; }
        public String getCardBrand() { return cardBrand; }
        public String getFriendlyName() { return cardBrand; }
        public SelectedCard getCardType() { return cardType; }
        public SelectedCard getSelectedCard() { return cardType; }
        public String getExpirationMonth() { return expirationMonth; }
        public String getExpirationYear() { return expirationYear; }
        public String getExpiryYear() { return expirationYear; }
        public String getExpirationDate() { return expirationDate; }
        public String getExpiryDate() { return expirationDate; }
        public boolean isDefault() { return isDefault; }

        /**
         * Sets only id, token, holder name, last four, default flag, brand, type, expiry date and
         * expiry year, so reference, maskedNumber, bankName and expirationMonth stay null on built
         * cards. build returns the builder's one card, so setters called later change it too.
         */
        public static class Builder {
            private final CardInfo card = new CardInfo();

            public Builder setId(String id) { card.id = id; return this; }
            public Builder setToken(String token) { card.token = token; return this; }
            /**
             * Writes holderName, so both getHolderName and getCardholderName see the value.
             */
            public Builder setCardholderName(String name) { card.holderName = name; return this; }
            public Builder setLastFour(String lastFour) { card.lastFour = lastFour; return this; }
            public Builder setDefault(boolean isDefault) { card.isDefault = isDefault; return this; }
            public Builder setCardBrand(String brand) { card.cardBrand = brand; return this; }
            public Builder setCardType(SelectedCard type) { card.cardType = type; return this; }
            public Builder setExpiryDate(String date) { card.expirationDate = date; return this; }
            public Builder setExpiryYear(String year) { card.expirationYear = year; return this; }
            public CardInfo build() { return card; }
        }
    }

    /** The body of POST /api/v2/orders: a top-up of amount to msisdn, by a saved card (its token) or a new card. */
    public static class TopUpRequest {
        /**
         * msisdn, amount and deviceFingerprint are fixed at construction; every other field is
         * optional and set through the chained setters.
         */
        private final String msisdn;
        private final String amount;
        private final String deviceFingerprint;
        private String cardToken;
        private String cardNumber;
        private String cvn;
        private String expirationMonth;
        private String expirationYear;
        private String cardType;
        private String holderName;
        private String email;
        private boolean saveCard;
        private String nationalId;
        private String address;

        /**
         * The class has no no-argument constructor and no getters; it is built only through this
         * constructor and the setters, and its fields become keys such as device_fingerprint and
         * card_token.
         */
        public TopUpRequest(String msisdn, String amount, String deviceFingerprint) {
            this.msisdn = msisdn;
            this.amount = amount;
            this.deviceFingerprint = deviceFingerprint;
        }

        /**
         * Sets only cardToken and leaves any new-card fields as they were, so a request that calls
         * both setters carries both sets of fields.
         */
        public TopUpRequest setSavedCard(String cardToken) {
            this.cardToken = cardToken;
            return this;
        }

        /**
         * Arguments come in this order: number, security code, month, year, card type, holder,
         * email, save flag. All but saveCard are strings, so a swapped month and year still
         * compiles.
         */
        public TopUpRequest setNewCard(String number, String cvn, String month, String year, String type,
                                       String holderName, String email, boolean saveCard) {
            this.cardNumber = number;
            this.cvn = cvn;
            this.expirationMonth = month;
            this.expirationYear = year;
            this.cardType = type;
            this.holderName = holderName;
            this.email = email;
            this.saveCard = saveCard;
            return this;
        }

        /**
         * Adds the invoice data; both fields stay null if this is never called.
         */
        public TopUpRequest setInvoice(String nationalId, String address) {
            this.nationalId = nationalId;
            this.address = address;
            return this;
        }
    }

    /** POST and GET /api/v2/orders: status is PAID or DECLINED; the rest fills the order result. */
    public static class Order {
        private String id;
        private String status;
        private String errorMessage;
        private String msisdn;
        /**
         * amount and maskedCard arrive as text, ready to pass to OrderResultModel's string setters
         * without conversion.
         */
        private String amount;
        private String maskedCard;
        private String cardName;
        /**
         * paymentDate arrives as text while OrderResultModel holds a Date; this class does not
         * parse it.
         */
        private String paymentDate;
        private String paymentMethod;
        private String transactionId;
        private String processorTransactionId;
        private String authorizationCode;
        private boolean savedCard;

        public String getId() { return id; }
        public String getStatus() { return status; }
        /**
         * An exact match on "PAID": "DECLINED", null and "paid" all give false.
         */
        public boolean isPaid() { return "PAID".equals(status); }
        public String getErrorMessage() { return errorMessage; }
        public String getMsisdn() { return msisdn; }
        public String getAmount() { return amount; }
        public String getMaskedCard() { return maskedCard; }
        public String getCardName() { return cardName; }
        public String getPaymentDate() { return paymentDate; }
        public String getPaymentMethod() { return paymentMethod; }
        public String getTransactionId() { return transactionId; }
        public String getProcessorTransactionId() { return processorTransactionId; }
        public String getAuthorizationCode() { return authorizationCode; }
        public boolean isSavedCard() { return savedCard; }
    }

    /** GET /api/v2/mfs/account_status: whether the user has a mobile-money account, and whether it may pay. */
    public static class MfsAccountStatus {
        /**
         * Key has_account. Both flags read false when absent, so a missing answer looks like no
         * account and no support.
         */
        private boolean hasAccount;
        private boolean supported;

        public boolean hasAccount() { return hasAccount; }
        public boolean isSupported() { return supported; }
    }

    /** POST /api/v2/mfs/purchases/authorization_url: the page where the user authorizes the payment. */
    public static class MfsAuthorizationUrl {
        /**
         * Both strings are null if the response leaves them out; nothing here checks the URL.
         */
        private String url;
        private String transactionId;

        public String getUrl() { return url; }
        public String getTransactionId() { return transactionId; }
    }

    /**
     * GET /api/v2/mfs/purchases/{transaction_id}: statusCode is AUTHORIZED, WAITING_FOR_CALLBACK,
     * SUCCESS, REVERSED, ABANDONED or TIMED_OUT.
     */
    public static class MfsPurchaseStatus implements ApiModels.TransactionInfo {
        private String transactionId;
        private String statusCode;
        private String message;

        public String getTransactionId() { return transactionId; }
        public String getStatusCode() { return statusCode; }
        public String getMessage() { return message; }
    }
}
