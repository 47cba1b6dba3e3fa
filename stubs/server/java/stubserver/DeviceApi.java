/*
 * Binds seeded health devices to the logged-in account by serial number (trimmed and upper-cased),
 * lists the account's devices, and keeps which account or member is on each of a meter's two
 * buttons. mine() is the ownership check every per-device call goes through, and unbinding frees
 * the serial for any account and clears both buttons.
 */
package stubserver;

import java.util.List;

/**
 * Stub server: health devices (the seed's serial numbers), bound to an account, and the members on
 * a blood-pressure meter's two buttons.
 */
class DeviceApi {
	static void register(StubServer s) {
		s.on("userDev", DeviceApi::list);
		s.on("bingDev", DeviceApi::bind);
		s.on("bingDevButton", DeviceApi::bindButtons);
		s.on("devBingInfoBp", DeviceApi::buttons);
		s.on("unBingDev", DeviceApi::unbind);
	}

	static Json list(Req r) throws Fail {
		State.User u = r.login();
		List<Object> list = Json.list();
		for (State.Device d : State.devices.values()) {
			if (u.id.equals(d.ownerId)) {
				list.add(Json.of("dev_id", d.id, "dev_sn", d.sn, "dev_type", d.type, "dev_model", d.model,
						"dev_name", d.name, "pic_url", State.picUrl(r.base, d.pic)));
			}
		}
		return Json.ok().put("Data", list);
	}

	/** dev_sn: a free serial becomes the account's device, its left button the account's; answers its dev_id. */
	static Json bind(Req r) throws Fail {
		State.User u = r.login();
		String sn = r.p("dev_sn").trim().toUpperCase();
		for (State.Device d : State.devices.values()) {
			if (d.sn.equals(sn)) {
				if (d.ownerId != null) {
					throw new Fail(d.ownerId.equals(u.id) ? "您已绑定该设备" : "该设备已被其他用户绑定");
				}
				d.ownerId = u.id;
				d.button0 = u.id;
				return Json.ok().put("Msg", "绑定成功").put("dev_id", d.id);
			}
		}
		throw new Fail("设备序列号不存在");
	}

	/** dev_id of one of the account's devices, or a Fail. */
	static State.Device mine(Req r) throws Fail {
		State.User u = r.login();
		State.Device d = State.devices.get(r.p("dev_id"));
		if (d == null || !u.id.equals(d.ownerId)) {
			throw new Fail("设备不存在");
		}
		return d;
	}

	/** dev_id, dev_button0 and/or dev_button1: member user ids; a button not sent keeps its member. */
	static Json bindButtons(Req r) throws Fail {
		State.Device d = mine(r);
		String[] ids = { r.p("dev_button0"), r.p("dev_button1") };
		for (String id : ids) {
			if (id.length() > 0) {
				CatalogApi.member(r, id);
			}
		}
		d.button0 = ids[0].length() > 0 ? ids[0] : d.button0;
		d.button1 = ids[1].length() > 0 ? ids[1] : d.button1;
		return Json.ok().put("Msg", "保存成功");
	}

	static Json buttons(Req r) throws Fail {
		State.Device d = mine(r);
		return Json.ok().put("dev_button0", d.button0).put("user_name0", name(d.button0))
				.put("dev_button1", d.button1).put("user_name1", name(d.button1));
	}

	private static String name(String userId) {
		State.User u = State.users.get(userId);
		return u == null ? "" : u.name;
	}

	static Json unbind(Req r) throws Fail {
		State.Device d = mine(r);
		d.ownerId = null;
		d.button0 = "";
		d.button1 = "";
		return Json.ok().put("Msg", "已解除绑定");
	}
}
