/*
 * Nine shared TokenKind constants, all built with the same byte 10, so the value handed to
 * BaseKind cannot tell them apart and only object identity does.
 */
package unnamed;

public final class TokenKind extends BaseKind {
    public static final TokenKind type1 = new TokenKind((byte) 10);
    public static final TokenKind type2 = new TokenKind((byte) 10);
    public static final TokenKind type3 = new TokenKind((byte) 10);
    public static final TokenKind type4 = new TokenKind((byte) 10);
    public static final TokenKind type5 = new TokenKind((byte) 10);
    public static final TokenKind type6 = new TokenKind((byte) 10);
    public static final TokenKind type7 = new TokenKind((byte) 10);
    public static final TokenKind type8 = new TokenKind((byte) 10);
    public static final TokenKind type9 = new TokenKind((byte) 10);

    public TokenKind(byte type) {
        super(type);
    }
}
