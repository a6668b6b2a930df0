/*
 * Parcelable outcome of a payment flow that PriraLorActivity hands back under
 * PriraLor.EXTRA_RESULT: the caller's transaction id, the payment reference, the status and
 * whether it succeeded. CREATOR rebuilds it from a Parcel.
 */
package com.priralor.android;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Fields start as null strings and false until the setters fill them; PriraLorActivityTest expects
 * a cancelled result to keep its payment reference null.
 */
public class PaymentResult implements Parcelable {

    private String transactionId;
    private String paymentReference;
    private String paymentStatus;
    private boolean isSuccessful;

    public PaymentResult() {
    }

    public String getTransactionId() {
        return transactionId;
    }

    public void setTransactionId(String transactionId) {
        this.transactionId = transactionId;
    }

    public String getPaymentReference() {
        return paymentReference;
    }

    public void setPaymentReference(String paymentReference) {
        this.paymentReference = paymentReference;
    }

    public String getPaymentStatus() {
        return paymentStatus;
    }

    public void setPaymentStatus(String paymentStatus) {
        this.paymentStatus = paymentStatus;
    }

    public boolean isSuccessful() {
        return isSuccessful;
    }

    public void setIsSuccessful(boolean isSuccessful) {
        this.isSuccessful = isSuccessful;
    }

    /**
     * No file descriptors are written into the parcel, so the contents bitmask is 0.
     */
    public int describeContents() {
        return 0;
    }

    /**
     * The boolean goes out as a single byte, 1 for true and 0 for false; a new field has to be
     * written at the same position here as it is read in the Parcel constructor.
     */
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.transactionId);
        dest.writeString(this.paymentReference);
        dest.writeString(this.paymentStatus);
        dest.writeByte(this.isSuccessful ? (byte) 1 : (byte) 0);
    }

    /**
     * Must read fields in exactly the order writeToParcel writes them.
     */
    protected PaymentResult(Parcel in) {
        this.transactionId = in.readString();
        this.paymentReference = in.readString();
        this.paymentStatus = in.readString();
        // Any nonzero byte reads back as true, so 1 gives true and 0 gives false.
        this.isSuccessful = in.readByte() != 0;
    }

    /**
     * Android finds this public static field by its name when it rebuilds the extra from a Parcel,
     * so it must keep the name CREATOR and stay static.
     */
    public static final Creator<PaymentResult> CREATOR = new Creator<PaymentResult>() {
        @Override
        public PaymentResult createFromParcel(Parcel source) {
            return new PaymentResult(source);
        }

        @Override
        public PaymentResult[] newArray(int size) {
            // Gives a typed array of the requested size whose slots are all null, for the Parcel
            // to fill.
            return new PaymentResult[size];
        }
    };
}
