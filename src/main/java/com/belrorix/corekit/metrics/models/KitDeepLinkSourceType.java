/*
 * Lists the deep-link sources carried in field 4 of KitAppApplicationOpen, binding each one to the
 * integer written on the wire, with an EnumAdapter converting between the two.
 */
package com.belrorix.corekit.metrics.models;

import com.squareup.wire.EnumAdapter;
import com.squareup.wire.ProtoAdapter;
import com.squareup.wire.WireEnum;

public enum KitDeepLinkSourceType implements WireEnum {
    KIT_APP_OPEN_NONE(0),
    KIT_APP_OPEN_LOGIN_KIT(1),
    KIT_APP_OPEN_INVITE_PROFILE(2),
    KIT_APP_OPEN_INVITE_GAME(3),
    KIT_APP_OPEN_TOKEN_PURCHASE(4);

    public static final ProtoAdapter<KitDeepLinkSourceType> ADAPTER = new ProtoAdapter_KitDeepLinkSourceType();

    /**
     * Holds the protobuf number written for this constant, which getValue returns.
     */
    private final int value;

    KitDeepLinkSourceType(int value) {
        this.value = value;
    }

    /**
     * Maps a wire number back to its constant. Any number outside 0 to 4 returns null, which the
     * enum adapter reports as an EnumConstantNotFoundException during decode.
     */
    public static KitDeepLinkSourceType fromValue(int value) {
        switch (value) {
            case 0:
                return KIT_APP_OPEN_NONE;
            case 1:
                return KIT_APP_OPEN_LOGIN_KIT;
            case 2:
                return KIT_APP_OPEN_INVITE_PROFILE;
            case 3:
                return KIT_APP_OPEN_INVITE_GAME;
            case 4:
                return KIT_APP_OPEN_TOKEN_PURCHASE;
            default:
                return null;
        }
    }

    @Override
    public int getValue() {
        return value;
    }

    private static final class ProtoAdapter_KitDeepLinkSourceType extends EnumAdapter<KitDeepLinkSourceType> {
        ProtoAdapter_KitDeepLinkSourceType() {
            super(KitDeepLinkSourceType.class);
        }

        @Override
        protected KitDeepLinkSourceType fromValue(int value) {
            return KitDeepLinkSourceType.fromValue(value);
        }
    }
}
