/*
 * An HttpResult adding no payload; only state, code and message are reported.
 */
package large.dk.progressivemedia.tasks;

public final class EmptyTask extends HttpResult
{
}
