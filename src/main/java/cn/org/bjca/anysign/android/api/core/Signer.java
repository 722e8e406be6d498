/*
 * A signer's identity. The two-argument constructor sets the card type to TYPE_IDENTITY_CARD, and
 * GenUtil keeps only cardId in a track.
 */
package cn.org.bjca.anysign.android.api.core;

/**
 * Who signs: name, card number and card type.
 */
public class Signer {

    /**
     * The kinds of card that cardId can come from.
     */
    public enum SignerCardType {
        TYPE_IDENTITY_CARD,
        TYPE_OFFICER_CARD,
        TYPE_PASSPORT_CARD,
        TYPE_RESIDENT_CARD
    }

    public String name;
    public String cardId;
    public SignerCardType cardType;

    public Signer(String name, String cardId) {
        this(name, cardId, SignerCardType.TYPE_IDENTITY_CARD);
    }

    public Signer(String name, String cardId, SignerCardType cardType) {
        this.name = name;
        this.cardId = cardId;
        this.cardType = cardType;
    }
}
