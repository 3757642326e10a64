/*
 * Parses a message-list response from the server text and repackages it for a message-list
 * listener. The listener gets a ServerListResult, the paging info and the response metadata. The
 * messages become the result's items, and the load-more-for-all-orgs flag is carried as a string
 * in the result's extras map. Errors are forwarded unchanged, and both paths skip a null listener.
 */
package epic.mychart.android.library.messages;

import java.util.ArrayList;
import java.util.HashMap;

import epic.mychart.android.library.customobjects.ErrorResult;
import epic.mychart.android.library.customobjects.ServerListResult;
import epic.mychart.android.library.sharedmodel.ServerResponse;
import epic.mychart.android.library.utilities.ResponseParser;
import epic.mychart.android.library.utilities.ResultCallback2;

final class MessageListResponseCallback implements ResultCallback2<ServerResponse> {

    final MessageListContract.MessageListListener listener;

    /**
     * A {@link ResultCallback2} object that helps interpret the server's responses to messages requests.
     */
    MessageListResponseCallback(MessageListContract.MessageListListener messageListListener) {
        listener = messageListListener;
    }

    @Override
    public void onSuccess(ServerResponse result) {
        MessageListResponse resObj = ResponseParser.parse(result.getResponseText(), "GetMessageListResponse", MessageListResponse.class);
        if (listener != null) {
            ServerListResult<Message> slr = new ServerListResult<>();
            HashMap<String, String> extras = new HashMap<>();
            // The flag is stored under this fixed key in its toString form, so readers must look
            // it up with the same key and parse the string.
            extras.put(".messages.MessageService#KEY_LOAD_MORE_FOR_ALL_ORGS", resObj.getLoadMoreForAllOrgs().toString());
            slr.setExtras(extras);
            // The cast requires getMessages to return an ArrayList at runtime.
            slr.setItems((ArrayList<Message>) resObj.getMessages());

            listener.onSuccess(slr, resObj.getPagingInfo(), result.getMetadata());
        }
    }

    @Override
    public void onError(ErrorResult error) {
        if (listener != null) {
            listener.onError(error);
        }
    }
}
