/*
 * A function reference handed to UpdateChecker; kind 1 is MainActivity.renderUpdateOffer on its
 * receiver.
 */
package unnamed;

import com.example.kapsul4d.MainActivity;
import com.example.kapsul4d.UpdatePolicy;

public final class UpdateOfferCallback extends FunctionReferenceBase {
    public final byte kind;

    public UpdateOfferCallback(int arity, Object receiver, Class owner, String name, String signature,
            int flags, byte kind) {
        // The receiver that invoke casts is held by FunctionReferenceBase, which takes all the
        // reference's metadata.
        super(arity, receiver, owner, name, signature, flags);
        this.kind = kind;
    }

    /**
     * The offer may be null, since parseUpdateOffer returns null when nothing newer is found, and
     * renderUpdateOffer then receives that null; kinds other than 1 do nothing.
     */
    public final void invoke(Object offer) {
        if (kind == 1) {
            ((MainActivity) receiver).renderUpdateOffer((UpdatePolicy.Offer) offer);
        }
    }
}
