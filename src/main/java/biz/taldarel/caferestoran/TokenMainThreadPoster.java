/*
 * Runnable that carries one token to applyPurchaseToken, so the record is written on the main
 * looper it is posted to.
 */
package biz.taldarel.caferestoran;

class TokenMainThreadPoster implements Runnable {
    private final PurchaseTokenListener listener;
    private final String token;

    public TokenMainThreadPoster(PurchaseTokenListener listener, String token) {
        this.listener = listener;
        this.token = token;
    }

    @Override
    public void run() {
        listener.applyPurchaseToken(token);
    }
}
