package com.galnovex.uap.sns.standin;

import com.galnovex.uap.sns.protocol.packet.Header;
import com.galnovex.uap.sns.protocol.packet.JumpPacket;
import com.galnovex.uap.sns.protocol.packet.IQ.entity.MucMemberItem;
import com.galnovex.uap.sns.protocol.packet.IQ.entity.NamedItem;
import com.galnovex.uap.sns.protocol.packet.IQ.entity.PubaccountItem;
import com.galnovex.uap.sns.protocol.packet.IQ.entity.UserItem;
import com.galnovex.uap.sns.protocol.packet.IQ.entity.sync.MUCSyncItem;
import com.galnovex.uap.sns.protocol.packet.IQ.entity.sync.RosterSyncItem;
import com.galnovex.uap.sns.protocol.packet.IQ.items.request.PubaccountItemsRequestPacket;
import com.galnovex.uap.sns.protocol.packet.IQ.items.result.PubaccountItemsResultPacket;
import com.galnovex.uap.sns.protocol.packet.IQ.organization.OrgItemEntity;
import com.galnovex.uap.sns.protocol.packet.IQ.organization.OrgItemsRequestPacket;
import com.galnovex.uap.sns.protocol.packet.IQ.organization.OrgItemsResultPacket;
import com.galnovex.uap.sns.protocol.packet.IQ.search.request.MUCSearchRequestPacket;
import com.galnovex.uap.sns.protocol.packet.IQ.search.request.PubaccountSearchRequestPacket;
import com.galnovex.uap.sns.protocol.packet.IQ.search.request.UserSearchRequestPacket;
import com.galnovex.uap.sns.protocol.packet.IQ.search.result.MUCSearchResultPacket;
import com.galnovex.uap.sns.protocol.packet.IQ.search.result.PubaccountSearchResultPacket;
import com.galnovex.uap.sns.protocol.packet.IQ.search.result.UserSearchResultPacket;
import com.galnovex.uap.sns.protocol.packet.IQ.sync.MUCIncrementalSyncPacket;
import com.galnovex.uap.sns.protocol.packet.IQ.sync.RosterIncrementalSyncPacket;
import com.galnovex.uap.sns.protocol.packet.IQ.vcard.RosterVCardsPacket;
import com.galnovex.uap.sns.protocol.packet.IQ.vcard.VCardEntity;
import com.galnovex.uap.sns.protocol.packet.IQ.vcard.VCardPacket;
import com.galnovex.uap.sns.protocol.packet.attachment.AttachmentOperationPacket;
import com.galnovex.uap.sns.protocol.packet.attachment.AttachmentRequestPacket;
import com.galnovex.uap.sns.protocol.packet.attachment.AttachmentResultPacket;
import com.galnovex.uap.sns.protocol.packet.attachment.DirectoryOperationPacket;
import com.galnovex.uap.sns.protocol.packet.attachment.OperationPacket;
import com.galnovex.uap.sns.protocol.packet.attachment.OperationResultPacket;
import com.galnovex.uap.sns.protocol.packet.attachment.entity.AttachmentItem;
import com.galnovex.uap.sns.protocol.packet.attachment.entity.DirectoryItem;
import com.galnovex.uap.sns.protocol.packet.message.AbstractMessagePacket;
import com.galnovex.uap.sns.protocol.packet.message.MessageNotifyPacket;
import com.galnovex.uap.sns.protocol.packet.message.MessageReceiptsPacket;
import com.galnovex.uap.sns.protocol.packet.muc.MUCCollectPacket;
import com.galnovex.uap.sns.protocol.packet.muc.MUCInfoPacket;
import com.galnovex.uap.sns.protocol.packet.muc.MUCOperationPacket;
import com.galnovex.uap.sns.protocol.packet.presence.PresenceMUCPacket;
import com.galnovex.uap.sns.protocol.packet.presence.PresencePacket;
import com.galnovex.uap.sns.protocol.packet.stream.AuthPacket;
import com.galnovex.uap.sns.protocol.packet.stream.ErrorPacket;
import com.galnovex.uap.sns.protocol.packet.stream.PingPacket;
import com.galnovex.uap.sns.protocol.packet.stream.StreamErrorPacket;
import com.galnovex.uap.sns.protocol.parser.BytesUtil;
import com.galnovex.uap.sns.protocol.parser.CompressStrategy;
import com.galnovex.uap.sns.protocol.parser.PacketDecoder;
import com.galnovex.uap.sns.protocol.parser.PacketEncoder;
import com.galnovex.uap.sns.protocol.parser.ParserFactory;
import com.galnovex.uap.sns.protocol.util.IDMaker;

import org.jump.util.StringUtils;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the IM server (not the product's server), on 127.0.0.1 (a given port, or a free
 * one), for the tests and for trying the app: the same frames as the client, through the
 * project's own encoder and decoder. Its HTTP side is {@link IMStandInHttp}.
 * <ul>
 * <li>login ({@link AuthPacket}): a user added with {@link #addUser} and its token is bound to
 * user@domain/resource, an anonymous login to a new id @domain/ANONYMOUS; another token is
 * refused with error 4010. A login of a JID that is logged in closes the older session with the
 * stream error "conflict". {@link #drop} closes a session as a failing network does.</li>
 * <li>a ping is answered with a ping of its id (but by a {@link #silent} server).</li>
 * <li>a message gets the server's time and the sender's JID; when the sender asks for receipts it
 * gets {@link MessageReceiptsPacket#STATE_ARRIVAL} back. A message, a receipt and any packet sent
 * to the JID of a user logged in are handed on to that user's sessions; a message to a user who
 * is not is kept as an offline message. A message to a group goes to its other members from
 * group@domain/sender.</li>
 * <li>served from what it was given and what it received: users' cards ({@link #card}: of a user,
 * an update of one's own, those of one's contacts), user search, the organisation
 * ({@link #department}), contacts (made by presence subscribed, ended by unsubscribe(d); names
 * by a roster sync), public accounts ({@link #pubAccount}: followed by presence subscribe, their
 * list, search), groups (made, renamed, invited to and kicked from by MUCOperationPacket,
 * joined and left by presence, their info, sync, search, collect; the members hear of changes),
 * cloud disks by owner (listing of a folder; folders and uploaded files made, deleted, moved,
 * renamed).</li>
 * <li>offline messages ({@link #offline}) wait, with versions, to be pulled over HTTP; the
 * user's sessions get a {@link MessageNotifyPacket}.</li>
 * <li>a request of a kind the server does not serve that reaches no user gets error 501. A
 * {@link #silent} server keeps what it receives and does nothing with it.</li>
 * <li>{@link #push} sends a packet to a user's sessions; bodies over 10000 bytes go zipped.</li>
 * <li>{@link #take} gives the packets received (but logins and pings), by kind.</li>
 * </ul>
 * Start it alone with {@code java ... IMStandInServer PORT DOMAIN USER=TOKEN...}.
 */
public class IMStandInServer {
  private static final int ZIP_OVER = 10000;

  private final String domain;

  private final Map<String, String> tokens = new ConcurrentHashMap<String, String>();

  private final List<Session> sessions = new CopyOnWriteArrayList<Session>();

  private final List<JumpPacket> received = new ArrayList<JumpPacket>();

  private final PacketEncoder encoder = ParserFactory.getDefaultEncoder();

  private final PacketDecoder decoder = ParserFactory.getDefaultDecoder();

  private final Map<String, VCardEntity> cards = new LinkedHashMap<String, VCardEntity>();

  private final Map<String, String[]> departments = new LinkedHashMap<String, String[]>();

  private final Map<String, String> departmentOf = new LinkedHashMap<String, String>();

  private final Map<String, Set<String>> rosters = new HashMap<String, Set<String>>();

  private final Map<String, String> pubAccounts = new LinkedHashMap<String, String>();

  private final Map<String, Set<String>> follows = new HashMap<String, Set<String>>();

  private final Map<String, Group> groups = new ConcurrentHashMap<String, Group>();

  private final Map<String, List<DiskEntry>> disks = new HashMap<String, List<DiskEntry>>();

  private final Map<String, byte[]> uploads = new HashMap<String, byte[]>();

  private final Map<String, String> uploadNames = new HashMap<String, String>();

  /** Offline messages: [user, version, packet] each. */
  private final List<Object[]> offline = new ArrayList<Object[]>();

  private long version;

  private volatile boolean silent;

  private ServerSocket server;

  public IMStandInServer(String domain) {
    this.domain = domain;
  }

  /** A user (the id it logs in with, such as "user.app.etp") and its token. */
  public void addUser(String user, String token) {
    tokens.put(user, token);
  }

  /** Listens on 127.0.0.1 at the port (0: a free one) and returns the port. */
  public int start(int port) throws IOException {
    server = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
    Thread acceptor = new Thread("im-standin") {
      @Override
      public void run() {
        try {
          while (true) {
            final Session session = new Session(server.accept());
            sessions.add(session);
            Thread reader = new Thread("im-standin-session") {
              @Override
              public void run() {
                session.read();
              }
            };
            reader.setDaemon(true);
            reader.start();
          }
        } catch (IOException e) {
          // stopped
        }
      }
    };
    acceptor.setDaemon(true);
    acceptor.start();
    return server.getLocalPort();
  }

  public int getPort() {
    return server.getLocalPort();
  }

  public void stop() throws IOException {
    server.close();
    for (Session session : sessions) {
      session.close();
    }
  }

  /** Sends the packet to the sessions of a JID (bare: all the user's); returns how many. */
  public int push(String jid, JumpPacket packet) {
    int count = 0;
    for (Session session : sessions) {
      if (session.jid != null && (jid.equals(session.jid)
          || jid.equals(StringUtils.parseBareName(session.jid)))) {
        session.send(packet);
        count++;
      }
    }
    return count;
  }

  /**
   * A silent server keeps what it receives (see {@link #take}) and does nothing with it, as a
   * stalled server: pings go unanswered; logins are still served.
   */
  public void silent(boolean silent) {
    this.silent = silent;
  }

  /** Drops the connections of the sessions of a JID, as a failing network does; returns how many. */
  public int drop(String jid) {
    int count = 0;
    for (Session session : sessions) {
      if (jid.equals(session.jid)) {
        session.close();
        count++;
      }
    }
    return count;
  }

  /** The first packet of the kind received and not taken yet, waiting up to the time (ms). */
  public <T extends JumpPacket> T take(Class<T> type, long timeoutMillis)
      throws InterruptedException {
    long end = System.currentTimeMillis() + timeoutMillis;
    synchronized (received) {
      while (true) {
        for (Iterator<JumpPacket> it = received.iterator(); it.hasNext(); ) {
          JumpPacket packet = it.next();
          if (type.isInstance(packet)) {
            it.remove();
            return type.cast(packet);
          }
        }
        long left = end - System.currentTimeMillis();
        if (left <= 0) {
          return null;
        }
        received.wait(left);
      }
    }
  }

  private void handle(Session session, JumpPacket packet) {
    if (packet instanceof AuthPacket) {
      login(session, (AuthPacket) packet);
      return;
    }
    if (session.jid == null) {
      session.send(new ErrorPacket(packet.getId(), 401, "not-authorized"));
      return;
    }
    if (packet instanceof PingPacket) {
      if (!silent) {
        reply(session, packet, new PingPacket());
      }
      return;
    }
    synchronized (received) {
      received.add(packet);
      received.notifyAll();
    }
    if (silent) {
      return;
    }
    packet.setFrom(session.jid);
    JumpPacket answer = serve(session.jid, packet);
    if (answer != null) {
      reply(session, packet, answer);
      return;
    }
    if (packet instanceof AbstractMessagePacket) {
      AbstractMessagePacket message = (AbstractMessagePacket) packet;
      message.setDateline(System.currentTimeMillis());
      if (message.isReceipts()) {
        MessageReceiptsPacket receipt = new MessageReceiptsPacket(packet.getId(), domain,
            session.jid, MessageReceiptsPacket.STATE_ARRIVAL);
        receipt.setDateline(message.getDateline());
        session.send(receipt);
      }
      if (packet.getTo() != null && groups.containsKey(node(packet.getTo()))) {
        groupMessage(session, message);
        return;
      }
    } else if (packet instanceof MessageReceiptsPacket) {
      ((MessageReceiptsPacket) packet).setDateline(System.currentTimeMillis());
    } else if (packet instanceof PresencePacket) {
      subscription(node(session.jid), (PresencePacket) packet);
    }
    int delivered = packet.getTo() == null ? 0 : push(packet.getTo(), packet);
    if (delivered == 0 && packet instanceof AbstractMessagePacket) {
      offline(node(packet.getTo()), packet);
    } else if (delivered == 0 && !(packet instanceof MessageReceiptsPacket
        || packet instanceof PresencePacket)) {
      session.send(new ErrorPacket(packet.getId(), 501, "feature-not-implemented"));
    }
  }

  /** The node of a JID ("user.app.etp" of "user.app.etp@domain/resource"). */
  static String node(String jid) {
    if (jid == null) {
      return null;
    }
    int at = jid.indexOf('@');
    return StringUtils.parseBareName(at < 0 ? jid : jid.substring(0, at));
  }

  /** The domain of a JID. */
  private static String domainOf(String jid) {
    String bare = StringUtils.parseBareName(jid);
    return bare.substring(bare.indexOf('@') + 1);
  }

  /** ".app.etp" of "user.app.etp": what a user's ids end with. */
  private static String suffix(String node) {
    String[] parts = node.split("\\.");
    return parts.length < 3 ? "" : "." + parts[parts.length - 2] + "." + parts[parts.length - 1];
  }

  /** The answer to a request of a kind the server serves, or null. */
  private synchronized JumpPacket serve(String from, JumpPacket packet) {
    String user = node(from);
    String to = packet.getTo();
    if (packet instanceof VCardPacket) {
      return card(user, (VCardPacket) packet);
    } else if (packet instanceof UserSearchRequestPacket) {
      UserSearchResultPacket result = new UserSearchResultPacket();
      for (VCardEntity card : cards.values()) {
        if (matches(((UserSearchRequestPacket) packet).getKeyword(), card.getUserId(), card.getName())) {
          result.getItems().add(item(new UserItem(), card.getUserId(), card.getName()));
        }
      }
      return result;
    } else if (packet instanceof OrgItemsRequestPacket) {
      return org(((OrgItemsRequestPacket) packet).getParentId());
    } else if (packet instanceof PubaccountItemsRequestPacket) {
      PubaccountItemsResultPacket result = new PubaccountItemsResultPacket();
      for (String account : contacts(follows, user)) {
        result.getItems().add(item(new PubaccountItem(), account, pubAccounts.get(account)));
      }
      return result;
    } else if (packet instanceof PubaccountSearchRequestPacket) {
      PubaccountSearchResultPacket result = new PubaccountSearchResultPacket();
      for (Map.Entry<String, String> account : pubAccounts.entrySet()) {
        if (matches(((PubaccountSearchRequestPacket) packet).getKeyword(), account.getKey(), account.getValue())) {
          result.getItems().add(item(new PubaccountItem(), account.getKey(), account.getValue()));
        }
      }
      return result;
    } else if (packet instanceof PresencePacket && to != null && pubAccounts.containsKey(node(to))) {
      boolean follow = ((PresencePacket) packet).getType() == PresencePacket.Type.subscribe;
      if (follow) {
        contacts(follows, user).add(node(to));
      } else {
        contacts(follows, user).remove(node(to));
      }
      PresencePacket answer = new PresencePacket(from,
          follow ? PresencePacket.Type.subscribed : PresencePacket.Type.unsubscribed);
      answer.setFrom(StringUtils.parseBareName(to));
      return answer;
    } else if (packet instanceof RosterIncrementalSyncPacket) {
      RosterIncrementalSyncPacket answer = new RosterIncrementalSyncPacket();
      for (RosterSyncItem item : ((RosterIncrementalSyncPacket) packet).getItems()) {
        if (contacts(rosters, user).contains(node(item.getJid()))) {
          answer.addItem(item);
        }
      }
      return answer;
    } else if (packet instanceof MUCOperationPacket) {
      return groupOperation(user, (MUCOperationPacket) packet);
    } else if (packet instanceof MUCInfoPacket || packet instanceof PresenceMUCPacket) {
      Group group = groups.get(node(to));
      if (group != null && packet instanceof PresenceMUCPacket) {
        if (PresenceMUCPacket.TYPE_UNAVAILABLE.equals(((PresenceMUCPacket) packet).getType())) {
          group.members.remove(user);
        } else {
          group.members.add(user);
        }
      }
      return group == null ? null : group.info();
    } else if (packet instanceof MUCIncrementalSyncPacket) {
      MUCIncrementalSyncPacket answer = new MUCIncrementalSyncPacket();
      for (MUCSyncItem item : ((MUCIncrementalSyncPacket) packet).getItems()) {
        Group group = groups.get(node(item.getId()));
        if (group == null || !group.members.contains(user)) {
          answer.addRemove(node(item.getId()));
        }
      }
      for (Group group : groups.values()) {
        if (group.members.contains(user)) {
          answer.addItem(item(new MUCSyncItem(), group.jid, group.name));
        }
      }
      return answer;
    } else if (packet instanceof MUCSearchRequestPacket) {
      MUCSearchResultPacket result = new MUCSearchResultPacket();
      for (Group group : groups.values()) {
        if (matches(((MUCSearchRequestPacket) packet).getKeyword(), group.jid, group.name)) {
          result.getItems().add(item(new MUCSyncItem(), group.jid, group.name));
        }
      }
      return result;
    } else if (packet instanceof MUCCollectPacket) {
      if (!groups.containsKey(node(to)) || !groups.get(node(to)).members.contains(user)) {
        return new ErrorPacket(null, 404, "item-not-found");
      }
      MUCCollectPacket answer = new MUCCollectPacket();
      answer.setType(((MUCCollectPacket) packet).getType());
      return answer;
    } else if (packet instanceof AttachmentRequestPacket) {
      return disk(user, (AttachmentRequestPacket) packet);
    } else if (packet instanceof OperationPacket) {
      return diskOperation(user, (OperationPacket) packet);
    }
    return null;
  }

  private static boolean matches(String keyword, String id, String name) {
    return keyword != null && (id.contains(keyword) || (name != null && name.contains(keyword)));
  }

  private static <T extends NamedItem> T item(T item, String id, String name) {
    item.setId(id);
    item.setName(name);
    return item;
  }

  private static Set<String> contacts(Map<String, Set<String>> lists, String user) {
    Set<String> contacts = lists.get(user);
    if (contacts == null) {
      contacts = new LinkedHashSet<String>();
      lists.put(user, contacts);
    }
    return contacts;
  }

  // users, their cards, contacts and the organisation

  /** A user's card in the server's directory, in a department (or none). */
  public synchronized void card(String user, String name, String mobile, String department) {
    VCardEntity card = new VCardEntity();
    card.setUserId(user);
    card.setName(name);
    card.setMobile(mobile);
    cards.put(user, card);
    if (department != null) {
      departmentOf.put(user, department);
    }
  }

  /** A department of the organisation, under parentId (null for a root). */
  public synchronized void department(String id, String name, String parentId) {
    departments.put(id, new String[] {name, parentId});
  }

  private JumpPacket card(String user, VCardPacket request) {
    if (request.getType() == VCardPacket.Type.update) {
      request.getVcard().setUserId(user);
      cards.put(user, request.getVcard());
      return new VCardPacket();
    }
    if (request.getType() == VCardPacket.Type.roster) {
      RosterVCardsPacket answer = new RosterVCardsPacket();
      answer.setVcards(new ArrayList<VCardEntity>());
      for (String contact : contacts(rosters, user)) {
        if (cards.containsKey(contact)) {
          answer.getVcards().add(cards.get(contact));
        }
      }
      return answer;
    }
    VCardEntity card = cards.get(node(request.getTo()));
    if (card == null) {
      return new ErrorPacket(null, 404, "item-not-found");
    }
    VCardPacket answer = new VCardPacket();
    answer.setType(VCardPacket.Type.user);
    answer.setVcard(card);
    return answer;
  }

  private OrgItemsResultPacket org(String parentId) {
    OrgItemsResultPacket result = new OrgItemsResultPacket();
    result.setParentId(parentId);
    result.setParentName(departments.containsKey(parentId) ? departments.get(parentId)[0] : null);
    result.setOrgItems(new ArrayList<OrgItemEntity>());
    result.setUserItems(new ArrayList<UserItem>());
    for (Map.Entry<String, String[]> department : departments.entrySet()) {
      if (parentId.equals(department.getValue()[1])) {
        result.getOrgItems().add(item(new OrgItemEntity(), department.getKey(), department.getValue()[0]));
      }
    }
    for (Map.Entry<String, String> member : departmentOf.entrySet()) {
      if (parentId.equals(member.getValue())) {
        result.getUserItems().add(item(new UserItem(), member.getKey(), cards.get(member.getKey()).getName()));
      }
    }
    return result;
  }

  /** A subscription between two users: subscribed makes them contacts, the others end it. */
  private synchronized void subscription(String user, PresencePacket presence) {
    String other = node(presence.getTo());
    if (presence.getType() == PresencePacket.Type.subscribed) {
      contacts(rosters, user).add(other);
      contacts(rosters, other).add(user);
    } else if (presence.getType() == PresencePacket.Type.unsubscribe
        || presence.getType() == PresencePacket.Type.unsubscribed) {
      contacts(rosters, user).remove(other);
      contacts(rosters, other).remove(user);
    }
  }

  /** A public account that users can follow. */
  public synchronized void pubAccount(String id, String name) {
    pubAccounts.put(id, name);
  }

  // groups

  private class Group {
    final String jid;

    String name;

    final Set<String> members = new LinkedHashSet<String>();

    Group(String jid, String name) {
      this.jid = jid;
      this.name = name;
    }

    MUCInfoPacket info() {
      MUCInfoPacket info = new MUCInfoPacket();
      info.setFrom(jid);
      info.setName(name);
      info.setMembers(new ArrayList<MucMemberItem>());
      for (String member : members) {
        MucMemberItem item = new MucMemberItem();
        item.setJid(member + "@" + domain);
        item.setName(cards.containsKey(member) ? cards.get(member).getName() : member);
        item.setAffiliation(info.getMembers().isEmpty() ? MucMemberItem.Affiliation.owner
            : MucMemberItem.Affiliation.member);
        info.getMembers().add(item);
      }
      return info;
    }
  }

  private JumpPacket groupOperation(String user, MUCOperationPacket operation) {
    Group group = groups.get(node(operation.getTo()));
    if (operation.getOperation() == MUCOperationPacket.Operation.create) {
      String id = "g" + groups.size() + suffix(user);
      group = new Group(id + "@" + domainOf(operation.getTo()), operation.getName());
      group.members.add(user);
      groups.put(id, group);
    } else if (group == null || !group.members.contains(user)) {
      return new ErrorPacket(null, 403, "forbidden");
    }
    if (operation.getName() != null) {
      group.name = operation.getName();
    }
    for (String member : operation.getMembers()) {
      if (operation.getOperation() == MUCOperationPacket.Operation.kick) {
        group.members.remove(node(member));
      } else if (operation.getOperation() != MUCOperationPacket.Operation.rename) {
        group.members.add(node(member));
      }
    }
    for (String member : group.members) {
      if (!member.equals(user)) {
        push(member + "@" + domain, group.info());
      }
    }
    return group.info();
  }

  /** A group message goes to the other members, from the group with the sender as resource. */
  private void groupMessage(Session session, AbstractMessagePacket message) {
    Group group = groups.get(node(message.getTo()));
    message.setFrom(group.jid + "/" + node(session.jid));
    for (String member : group.members) {
      if (!member.equals(node(session.jid)) && push(member + "@" + domain, message) == 0) {
        offline(member, message);
      }
    }
  }

  // cloud disks, with the files uploaded over HTTP

  /** A file or folder of a cloud disk. */
  private static class DiskEntry {
    String id;

    String name;

    String parent;

    String creator;

    boolean dir;

    long size;

    long createDate = System.currentTimeMillis();
  }

  /** The entries of a disk, known by its owner's address (a user, a group or the domain). */
  private List<DiskEntry> disk(String owner) {
    List<DiskEntry> entries = disks.get(owner);
    if (entries == null) {
      entries = new ArrayList<DiskEntry>();
      disks.put(owner, entries);
    }
    return entries;
  }

  private AttachmentResultPacket disk(String user, AttachmentRequestPacket request) {
    AttachmentResultPacket result = new AttachmentResultPacket();
    result.setOwner(request.getOwner());
    result.setDirId(request.getDirId());
    result.setTs(Long.valueOf(System.currentTimeMillis()));
    result.setCode(200);
    result.setAttachs(new ArrayList<AttachmentItem>());
    result.setDirs(new ArrayList<DirectoryItem>());
    for (DiskEntry entry : disk(request.getOwner())) {
      if (entry.parent.equals(request.getDirId()) && entry.dir) {
        result.getDirs().add(directory(entry));
      } else if (entry.parent.equals(request.getDirId())) {
        result.getAttachs().add(attachment(entry));
      }
    }
    return result;
  }

  private static DirectoryItem directory(DiskEntry entry) {
    DirectoryItem item = new DirectoryItem();
    item.setDirId(entry.id);
    item.setName(entry.name);
    item.setCreator(entry.creator);
    item.setCreateDate(entry.createDate);
    return item;
  }

  private static AttachmentItem attachment(DiskEntry entry) {
    AttachmentItem item = new AttachmentItem();
    item.setAttachId(entry.id);
    item.setName(entry.name);
    item.setCreator(entry.creator);
    item.setCreateDate(entry.createDate);
    item.setSize(entry.size);
    return item;
  }

  private JumpPacket diskOperation(String user, OperationPacket operation) {
    boolean dir = operation instanceof DirectoryOperationPacket;
    String id = dir ? operation.getDirId() : ((AttachmentOperationPacket) operation).getAttachId();
    boolean create = operation.getOperation() == OperationPacket.Operation.create;
    String folder = create ? operation.getNewDirId() : operation.getDirId();
    List<DiskEntry> entries = disk(operation.getOwner());
    DiskEntry entry = null;
    for (DiskEntry each : entries) {
      if (each.id.equals(id) && each.dir == dir && (dir || each.parent.equals(folder))) {
        entry = each;
      }
    }
    if (create) {
      if (entry != null) {
        return new ErrorPacket(null, 4001, "exists");
      }
      entry = new DiskEntry();
      entry.dir = dir;
      entry.id = dir ? "d" + IDMaker.makeId() : id;
      entry.name = dir ? operation.getName() : uploadNames.get(id);
      entry.size = dir ? 0 : uploads.containsKey(id) ? uploads.get(id).length : 0;
      entry.parent = operation.getNewDirId();
      entry.creator = user;
      entries.add(entry);
    } else if (entry == null) {
      return new ErrorPacket(null, 404, "item-not-found");
    } else if (operation.getOperation() == OperationPacket.Operation.delete) {
      entries.remove(entry);
    } else if (operation.getOperation() == OperationPacket.Operation.move) {
      entry.parent = operation.getNewDirId();
    } else {
      entry.name = operation.getName();
    }
    OperationResultPacket result = new OperationResultPacket();
    result.setTs(System.currentTimeMillis());
    if (dir) {
      result.setDirectory(directory(entry));
    } else {
      result.setAttach(attachment(entry));
    }
    return result;
  }

  /** A file uploaded over HTTP: its attachment id. */
  synchronized String upload(String name, byte[] content) {
    String attachId = "a" + IDMaker.makeId();
    uploads.put(attachId, content);
    uploadNames.put(attachId, name);
    return attachId;
  }

  /** The bytes of an uploaded file, or null. */
  synchronized byte[] download(String attachId) {
    return uploads.get(attachId);
  }

  // offline messages, pulled and acknowledged over HTTP

  /**
   * Keeps messages for the user to pull over HTTP, each with the next version; the user's
   * sessions are told that there are messages to pull.
   */
  public void offline(String user, JumpPacket... messages) {
    synchronized (this) {
      if (!tokens.containsKey(user)) {
        return;
      }
      for (JumpPacket message : messages) {
        offline.add(new Object[] {user, Long.valueOf(++version), message});
      }
    }
    push(user + "@" + domain, new MessageNotifyPacket());
  }

  /** The user's offline messages after a version, with theirs: [version, packet] each. */
  synchronized List<Object[]> offlineAfter(String user, long after) {
    List<Object[]> messages = new ArrayList<Object[]>();
    for (Object[] message : offline) {
      if (message[0].equals(user) && (Long) message[1] > after) {
        messages.add(new Object[] {message[1], message[2]});
      }
    }
    return messages;
  }

  /** The user has the offline messages up to the version: they are dropped. */
  synchronized void acknowledge(String user, long upTo) {
    for (Iterator<Object[]> it = offline.iterator(); it.hasNext(); ) {
      Object[] message = it.next();
      if (message[0].equals(user) && (Long) message[1] <= upTo) {
        it.remove();
      }
    }
  }

  /** The user whose token this is, or null. */
  String userOfToken(String token) {
    for (Map.Entry<String, String> user : tokens.entrySet()) {
      if (user.getValue().equals(token)) {
        return user.getKey();
      }
    }
    return null;
  }

  private void login(Session session, AuthPacket auth) {
    String jid;
    if (auth.getFrom() == null && auth.getToken() == null) {
      jid = IDMaker.makeId() + "@" + domain + "/ANONYMOUS";
    } else if (auth.getToken() != null && auth.getToken().equals(tokens.get(auth.getFrom()))) {
      jid = auth.getFrom() + "@" + domain + "/" + auth.getResource();
    } else {
      session.send(new ErrorPacket(auth.getId(), 4010, "not-authorized"));
      return;
    }
    for (Session other : sessions) {
      if (jid.equals(other.jid)) {
        other.send(new StreamErrorPacket("conflict"));
        other.close();
      }
    }
    session.jid = jid;
    reply(session, auth, new AuthPacket());
  }

  private void reply(Session session, JumpPacket request, JumpPacket answer) {
    answer.setId(request.getId());
    if (answer.getFrom() == null) {
      answer.setFrom(domain);
    }
    answer.setTo(session.jid);
    session.send(answer);
  }

  private class Session {
    private final Socket socket;

    private volatile String jid;

    Session(Socket socket) {
      this.socket = socket;
    }

    void read() {
      try {
        DataInputStream in = new DataInputStream(socket.getInputStream());
        byte[] header = new byte[Header.LENGTH];
        while (true) {
          in.readFully(header);
          byte[] body = new byte[Header.getPacketSize(header)];
          in.readFully(body);
          JumpPacket packet = decoder.decode(header, body);
          if (packet != null) {
            handle(this, packet);
          }
        }
      } catch (IOException e) {
        close();
      }
    }

    synchronized void send(JumpPacket packet) {
      byte[] frame = encoder.encode(packet);
      if (frame.length - Header.LENGTH > ZIP_OVER) {
        byte[] body = encoder.compress(new String(Header.getBodyBytes(frame), Charset.forName("UTF-8")));
        frame = BytesUtil.arraycat(Header.buildHeader(Header.getOpcodeFromPacket(frame).getBytes(),
            body.length, CompressStrategy.Strategy.zip.ordinal()), body);
      }
      try {
        OutputStream out = socket.getOutputStream();
        out.write(frame);
        out.flush();
      } catch (IOException e) {
        close();
      }
    }

    void close() {
      sessions.remove(this);
      jid = null;
      try {
        socket.close();
      } catch (IOException e) {
        // closed already
      }
    }
  }

  public static void main(String[] args) throws Exception {
    IMStandInServer server = new IMStandInServer(args.length > 1 ? args[1] : "im.test");
    for (int i = 2; i < args.length; i++) {
      String[] pair = args[i].split("=", 2);
      server.addUser(pair[0], pair[1]);
    }
    System.out.println("IM stand-in on 127.0.0.1:"
        + server.start(args.length > 0 ? Integer.parseInt(args[0]) : 0)
        + ", its HTTP side at " + new IMStandInHttp(server).url("/"));
    Thread.currentThread().join();
  }
}
