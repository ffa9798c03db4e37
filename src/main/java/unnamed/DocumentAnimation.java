/*
 * Lottie text-document value. createAnimation returns a DocumentKeyframeAnimation built over the
 * inherited keyframe list.
 */
package unnamed;

import com.airbnb.lottie.model.DocumentData;

import java.util.List;

public class DocumentAnimation extends AnimatableValue<DocumentData, DocumentData> {

    public DocumentKeyframeAnimation createDocumentAnimation() {
        return new DocumentKeyframeAnimation(keyframes);
    }

    public DocumentAnimation(List<Keyframe<DocumentData>> list) {
        super(list);
    }

    @Override
    public KeyframeAnimation createAnimation() {
        return createDocumentAnimation();
    }
}
