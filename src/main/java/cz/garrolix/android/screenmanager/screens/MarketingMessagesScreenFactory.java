/*
 * Creates MarketingMessagesScreen objects, either for a given message id or with a null id through
 * the no-argument create.
 */
package cz.garrolix.android.screenmanager.screens;

import javax.inject.Inject;

public final class MarketingMessagesScreenFactory {

    @Inject
    public MarketingMessagesScreenFactory() {
    }

    public MarketingMessagesScreen create() {
        return create(null);
    }

    public MarketingMessagesScreen create(Long marketingMessageId) {
        return new MarketingMessagesScreen(marketingMessageId);
    }

}
