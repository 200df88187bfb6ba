package api.tasks;

import java.util.Set;

import client.ClientResult;
import common.ConnectionStatus;

public interface ResultCallbacks {
    void onSuccess(ClientResult result, Set sessionIds);

    void onFailure(ConnectionStatus status);

    void onProgress(int blobsReadCount);

}
