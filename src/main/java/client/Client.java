package client;

/**
 * What every builder's builder() gives: the common type of the SDK's clients.
 */
public interface Client {
}
