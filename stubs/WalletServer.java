// Stands in for the wallet's server: `java stubs/WalletServer.java PORT` serves on 127.0.0.1; tests start it
// in-process. Accounts live in memory. Requests are form posts; answers are JSON: err (0: it worked), msg.
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;
import java.util.Scanner;
import java.util.UUID;

public class WalletServer {
  static class User {
    String account, pwd, userId = newId(), address = "0x" + newId();
    double balance;
  }

  private final Map<String, User> accounts = new HashMap<>(), sessions = new HashMap<>();
  public final HttpServer http;

  public WalletServer(int port) throws IOException {
    http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
    http.createContext("/", this::handle);
    http.start();
  }

  public static void main(String[] args) throws IOException {
    System.out.println("serving on " + new WalletServer(Integer.parseInt(args[0])).http.getAddress());
  }

  private void handle(HttpExchange ex) throws IOException {
    Scanner in = new Scanner(ex.getRequestBody(), "UTF-8").useDelimiter("\\A");
    String form = in.hasNext() ? in.next() : "";
    Map<String, String> p = new HashMap<>();
    for (String pair : (form + ";" + ex.getRequestHeaders().getFirst("Cookie")).split("[&;] *")) {
      String[] kv = pair.split("=", 2);
      if (kv.length == 2)
        p.put(kv[0], URLDecoder.decode(kv[1], "UTF-8"));
    }
    String path = ex.getRequestURI().getPath(), answer;
    User user = sessions.get(p.getOrDefault("session", p.getOrDefault("wallet_session", "")));
    User known = accounts.get(p.get("account"));
    double value = Double.parseDouble(p.getOrDefault("value", "0"));
    if (path.equals("/wallet")) {
      answer = user == null ? "not logged in" : user.account + "<br>" + user.address + "<br>" + user.balance + " Ela";
    } else if (path.equals("/register") && known != null) {
      answer = error(11005, "the account exists");
    } else if (path.equals("/login") && (known == null || !known.pwd.equals(p.get("pwd")))) {
      answer = error(12005, "wrong account or password");
    } else if (path.equals("/register") || path.equals("/login")) {
      if (known == null) {
        known = new User();
        known.account = p.get("account");
        known.pwd = p.get("pwd");
        accounts.put(known.account, known);
      }
      String session = newId();
      sessions.put(session, known);
      answer = "{\"err\":0,\"account\":\"" + known.account + "\",\"userId\":\"" + known.userId + "\",\"address\":\""
          + known.address + "\",\"balance\":" + known.balance + ",\"session\":\"" + session + "\"}";
    } else if (user == null) {
      answer = error(13001, "not logged in");
    } else if (path.equals("/purchase") && value > user.balance) {
      answer = error(13002, "balance too low");
    } else {
      user.balance += path.equals("/coin") ? value : path.equals("/purchase") ? -value : 0;
      answer = "{\"err\":0,\"address\":\"" + user.address + "\",\"balance\":" + user.balance + "}";
    }
    byte[] body = answer.getBytes("UTF-8");
    ex.sendResponseHeaders(200, body.length);
    ex.getResponseBody().write(body);
    ex.close();
  }

  private static String newId() {
    return UUID.randomUUID().toString().replace("-", "");
  }

  private static String error(int err, String msg) {
    return "{\"err\":" + err + ",\"msg\":\"" + msg + "\"}";
  }
}
