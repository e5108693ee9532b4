#!/usr/bin/env python3
"""Stand-in for the chat server's api.svc, for runs and tests on this machine; not the real server.

Keeps the members, groups, group members, messages, blocked lists and events of a JSON data file in
memory and answers the app's calls from them: POST .../NAME?AccessToken=A&MemberID=M with a JSON body.
Every answer is {"IsSuccess", "Message", "ScalarResult": the result as JSON text, or null when there is none}.
Usage: python3 stubs/chat_server.py PORT DATAFILE  (PORT 0 takes a free one); prints the port it serves.
"""
import json
import sys
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, urlparse

with open(sys.argv[2]) as f:
    data = json.load(f)


def member_groups(m):
    return {gm["GroupID"] for gm in data["groupMembers"] if gm["MemberID"] == m}


def in_chat(msg, m):
    if msg["IsGroup"]:
        return msg["ToMemberID"] in member_groups(m)
    return m in (msg["FromMemberID"], msg["ToMemberID"])


def myblockedcontacts(m, body):
    blocked = {b["BlockedID"] for b in data["blocked"] if b["MemberID"] == m}
    return [{"Id": x["Id"], "FirstName": x["FirstName"]} for x in data["members"] if x["Id"] in blocked]


def members(m, body):
    return [{k: v for k, v in x.items() if k != "AccessToken"} for x in data["members"] if x["Id"] in body["idList"]]


def grouplist(m, body):
    return [g for g in data["groups"] if g["Id"] in body["idList"]]


def chats(m, body):
    found = [x for x in data["messages"] if x["Id"] > body["lastMessageID"] and in_chat(x, m)]
    return sorted(found, key=lambda x: x["Id"])[:50]


def deletefullchat(m, body):
    other, is_group = body["toMemberID"], body["isGroup"]
    if is_group:
        gone = [x for x in data["messages"] if x["IsGroup"] and x["ToMemberID"] == other]
    else:
        gone = [x for x in data["messages"] if not x["IsGroup"] and {x["FromMemberID"], x["ToMemberID"]} == {m, other}]
    data["messages"] = [x for x in data["messages"] if x not in gone]
    return None, "%d messages deleted" % len(gone)


def groups(m, body):
    mine = [g for g in data["groups"] if g["Id"] > body["lastGroupID"] and g["Id"] in member_groups(m)]
    ids = {g["Id"] for g in mine}
    return {"Groups": mine, "GroupMembers": [gm for gm in data["groupMembers"] if gm["GroupID"] in ids]}


def groupmembers(m, body):
    return [gm for gm in data["groupMembers"] if gm["GroupID"] == body["groupID"]]


def events(m, body):
    return [e for e in data["events"] if e["Id"] > body["lastEventID"]] or None


CALLS = {f.__name__: f for f in (myblockedcontacts, members, grouplist, chats, deletefullchat, groups, groupmembers, events)}


class Handler(BaseHTTPRequestHandler):
    def do_POST(self):
        url = urlparse(self.path)
        query = parse_qs(url.query)
        body = json.loads(self.rfile.read(int(self.headers.get("Content-Length", 0))) or b"{}")
        call = CALLS.get(url.path.rsplit("/", 1)[-1])
        m = int(query.get("MemberID", ["0"])[0])
        member = next((x for x in data["members"] if x["Id"] == m), None)
        if call is None:
            answer = {"IsSuccess": False, "Message": "Unknown call", "ScalarResult": None}
        elif member is None or str(member["AccessToken"]) != query.get("AccessToken", [""])[0]:
            answer = {"IsSuccess": False, "Message": "Invalid access token", "ScalarResult": None}
        else:
            result = call(m, body)
            result, message = result if isinstance(result, tuple) else (result, "Success")
            answer = {"IsSuccess": True, "Message": message, "ScalarResult": None if result is None else json.dumps(result)}
        out = json.dumps(answer).encode()
        self.send_response(200)
        self.send_header("Content-Type", "application/json")
        self.send_header("Content-Length", str(len(out)))
        self.end_headers()
        self.wfile.write(out)


server = ThreadingHTTPServer(("127.0.0.1", int(sys.argv[1])), Handler)
print(server.server_address[1], flush=True)
server.serve_forever()
