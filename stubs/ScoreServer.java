import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

/**
 * Stand-in for the game's score server: a small HTTP server on this machine's loopback address.
 * It keeps the scores it is sent (POST body "score name") and answers every request on /scores
 * with the list, one "score name" line per score, best first.
 * Run: java -cp target/classes ScoreServer [port], port 8765 by default.
 */
public class ScoreServer implements HttpHandler
{
  private final List<String[]> scores = new ArrayList<String[]>();

  public static HttpServer start( int port ) throws IOException
  {
    HttpServer server = HttpServer.create( new InetSocketAddress( InetAddress.getLoopbackAddress(), port ), 0 );
    server.createContext( "/scores", new ScoreServer() );
    server.start();
    return server;
  }

  public static void main( String[] args ) throws IOException
  {
    int port = args.length > 0 ? Integer.parseInt( args[0] ) : 8765;
    start( port );
    System.out.println( "score server on port " + port );
  }

  public synchronized void handle( HttpExchange exchange ) throws IOException
  {
    if( "POST".equals( exchange.getRequestMethod() ) )
    {
      InputStream in = exchange.getRequestBody();
      ByteArrayOutputStream body = new ByteArrayOutputStream();
      for( int b = in.read(); b != -1; b = in.read() ) body.write( b );
      String line = new String( body.toByteArray(), "UTF-8" ).trim();
      int space = line.indexOf( ' ' );
      String[] entry = { line.substring( 0, space ), line.substring( space + 1 ) };
      int at = 0;
      while( at < scores.size() && Integer.parseInt( scores.get( at )[0] ) >= Integer.parseInt( entry[0] ) ) at++;
      scores.add( at, entry );
    }

    StringBuilder list = new StringBuilder();
    for( String[] entry : scores ) list.append( entry[0] ).append( ' ' ).append( entry[1] ).append( '\n' );
    byte[] answer = list.toString().getBytes( "UTF-8" );
    exchange.getResponseHeaders().set( "Content-Type", "text/plain; charset=utf-8" );
    exchange.sendResponseHeaders( 200, answer.length == 0 ? -1 : answer.length );
    OutputStream out = exchange.getResponseBody();
    out.write( answer );
    out.close();
  }
}
