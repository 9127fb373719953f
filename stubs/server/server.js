'use strict';
/*
 * Stand-in for the backend of the student app: the REST API behind API/ApiManager and the
 * API/ApiCalls interfaces, and the socket.io server behind socket/SocketClientListener. It exists
 * only to run and test the app here; all data lives in memory.
 *
 *   node stubs/server/server.js --port N [--seed src/test/.../seed.json]
 *
 * prints "listening N" when ready. Constants.BaseURL = "http://HOST:N/", SOCKET_URL = "http://HOST:N".
 * Every call needs the x-api-key and AppName headers (else HTTP 400); a call that needs a student
 * answers HTTP 401 when its Bearer token is missing or unknown; business errors answer HTTP 200
 * with statusCode and message in the body. It starts with a few teachers, packages, schools, help
 * topics and lookups, and no students. Nothing here pays: payment pages and checkouts answer
 * unpaid and there are no promo or free-minutes codes; only a seed file kept under src/test may
 * set paymentsPaid, add codes, add students or give minutes. What other people do (a teacher
 * going online, answering or ending a call, support answering a ticket) comes in through /_stub/.
 */
const http = require('http');
const fs = require('fs');
const path = require('path');
const crypto = require('crypto');
const { Server } = require('socket.io');

const arg = (name) => { const i = process.argv.indexOf('--' + name); return i > 0 ? process.argv[i + 1] : undefined; };
const PORT = parseInt(arg('port') || '8080', 10);
const SEED = arg('seed');

// ---- helpers

const DAY = 24 * 3600 * 1000;
const SECRET = crypto.randomBytes(16); // signs upload URLs
const newId = () => crypto.randomBytes(12).toString('hex');
const newToken = () => crypto.randomBytes(24).toString('hex');
const iso = (d) => new Date(d).toISOString().replace(/\.\d{3}Z$/, '.000Z'); // UTC "yyyy-MM-dd'T'HH:mm:ss.000Z"
const nowIso = () => iso(Date.now());
const round2 = (n) => Math.round(n * 100) / 100;
const bool = (v) => v === true || v === 'true';
const low = (s) => (s == null ? '' : String(s).trim().toLowerCase());
const arr = (v) => (Array.isArray(v) ? v : v ? [v] : []);
const addMonths = (d, n) => { const x = new Date(d); x.setUTCMonth(x.getUTCMonth() + n); return x; };
const fmtMin = (m) => { const s = Math.max(0, Math.round(m * 60)); return Math.floor(s / 60) + ':' + String(s % 60).padStart(2, '0'); };
const base = (req) => 'http://' + req.headers.host + '/';

function page(list, b, size) {
  size = parseInt(b.pageSize, 10) || size || 20;
  const i = parseInt(b.pageIndex, 10) || 0;
  return list.slice(i * size, i * size + size);
}

// Messages follow Accept-Language (ar is the app's default language).
const MSG = {
  ok: ['Done', 'تم بنجاح'],
  missing: ['Some required fields are missing', 'بعض الحقول المطلوبة ناقصة'],
  badLogin: ['Wrong e-mail, user name or password', 'بيانات الدخول غير صحيحة'],
  phoneUsed: ['This phone number is already registered', 'رقم الهاتف مسجل من قبل'],
  emailUsed: ['This e-mail is already registered', 'البريد الإلكتروني مسجل من قبل'],
  userNameUsed: ['This user name is taken', 'اسم المستخدم مستخدم من قبل'],
  noAccount: ['No account was found', 'لا يوجد حساب بهذه البيانات'],
  completeData: ['Please complete your data', 'يرجى استكمال بياناتك'],
  codeSent: ['A verification code was sent', 'تم إرسال رمز التحقق'],
  codeWrong: ['The code is wrong or has expired', 'الرمز غير صحيح أو منتهي'],
  verified: ['Already verified', 'تم التحقق من قبل'],
  wrongPassword: ['Wrong password', 'كلمة المرور غير صحيحة'],
  signIn: ['Please sign in again', 'يرجى تسجيل الدخول مرة أخرى'],
  headers: ['Missing x-api-key or AppName header', 'طلب غير صالح'],
  notFound: ['Not found', 'غير موجود'],
  notYours: ['Not allowed', 'غير مسموح'],
  noBalance: ['You have no minutes left', 'ليس لديك رصيد من الدقائق'],
  notEnough: ['Not enough minutes in this package', 'لا توجد دقائق كافية في هذه الباقة'],
  offline: ['The teacher is not available now', 'المعلم غير متاح الآن'],
  busy: ['The teacher is in another call', 'المعلم في مكالمة أخرى'],
  blocked: ['This teacher is not available to you', 'هذا المعلم غير متاح لك'],
  frozen: ['Your account is frozen', 'حسابك مجمد'],
  notFrozen: ['Your account is not frozen', 'حسابك غير مجمد'],
  noPackage: ['You have no active package', 'ليس لديك باقة فعالة'],
  noTeacher: ['No teacher is available now', 'لا يوجد معلم متاح الآن'],
  codeInvalid: ['This code is not valid', 'هذا الكود غير صالح'],
  cardOnly: ['Only a package paid by card can renew itself', 'التجديد التلقائي متاح فقط للباقات المدفوعة بالبطاقة'],
  slotTaken: ['This slot is already reserved', 'هذا الموعد محجوز'],
  notTime: ['The session has not started yet or is over', 'لم يبدأ موعد الجلسة بعد أو انتهى'],
  notRegistered: ['Not registered yet; the minutes wait for the sign-up', 'غير مسجل بعد، ستصله الدقائق عند التسجيل'],
  thanks: ['Thank you for your rating', 'شكراً لتقييمك'],
};

// ---- data shipped with the stub

const COUNTRIES = [['EG', 'Egypt', 'مصر'], ['SA', 'Saudi Arabia', 'السعودية'], ['JO', 'Jordan', 'الأردن'],
  ['MA', 'Morocco', 'المغرب'], ['SD', 'Sudan', 'السودان']];
const LANGUAGES = [['ar', 'Arabic', 'العربية'], ['en', 'English', 'الإنجليزية'], ['fr', 'French', 'الفرنسية'], ['ur', 'Urdu', 'الأردية']];
const EJAZAT = ['Hafs an Asim', 'Warsh an Nafi', 'Qalun an Nafi', 'The ten readings'];
const TEACHERS = [ // hours: UTC start hours of the daily 30-minute schedule slots
  { id: 't1', fullName: 'Ahmad Salem', gender: 'male', country: 'EG', langs: ['ar', 'en'], ejazat: [0, 1], rate: 4.8, hours: [6, 14] },
  { id: 't2', fullName: 'Fatima Noor', gender: 'female', country: 'SA', langs: ['ar'], ejazat: [0], rate: 4.6, hours: [8, 16] },
  { id: 't3', fullName: 'Omar Hadi', gender: 'male', country: 'JO', langs: ['ar', 'fr'], ejazat: [0, 3], rate: 4.9, hours: [10, 18] },
  { id: 't4', fullName: 'Maryam Zaid', gender: 'female', country: 'MA', langs: ['ar', 'en', 'fr'], ejazat: [1, 2], rate: 4.5, hours: [12, 20] },
  { id: 't5', fullName: 'Yusuf Karim', gender: 'male', country: 'SD', langs: ['ar', 'ur'], ejazat: [0], rate: 4.7, hours: [7, 15] },
];
const PACKAGES = [
  { id: 'p1', name: 'Starter', price: 100, balanceMinutes: 60, durationMonths: 1, discountPercent: 0, vatPercentage: 15, isUnlimited: false },
  { id: 'p2', name: 'Regular', price: 250, balanceMinutes: 180, durationMonths: 3, discountPercent: 10, vatPercentage: 15, isUnlimited: false },
  { id: 'p3', name: 'Plus', price: 450, balanceMinutes: 360, durationMonths: 6, discountPercent: 15, vatPercentage: 15, isUnlimited: false },
  { id: 'p4', name: 'Unlimited', price: 900, balanceMinutes: 0, durationMonths: 1, discountPercent: 0, vatPercentage: 15, isUnlimited: true },
];
PACKAGES.forEach((p) => { p.subPrice = round2(p.price * (1 - p.discountPercent / 100)); });
const PAYMENT_METHODS = ['card', 'stcPay', 'paypal'];
const SCHOOLS = [['s1', 'Al Noor School', 'primary'], ['s2', 'Al Huda School', 'primary'], ['s3', 'Dar Al Quran', 'middle'],
  ['s4', 'Al Furqan School', 'middle'], ['s5', 'Al Iman Secondary', 'secondary'], ['s6', 'Al Bayan Institute', 'secondary'],
  ['s0', 'Other', '', true]];
const HELP = [['How to call a teacher', 'help/1'], ['How to buy a package', 'help/2'], ['How to add a dependent', 'help/3'],
  ['How to reserve a session', 'help/4']];
const LOOKUPS = [ // rating reasons per star level
  ['l1', '1', 'Poor connection', 'ضعف الاتصال'], ['l2', '1', 'Teacher was late', 'تأخر المعلم'], ['l3', '2', 'Too fast', 'سريع جداً'],
  ['l4', '3', 'Could be clearer', 'يحتاج إلى وضوح أكثر'], ['l5', '4', 'Helpful', 'مفيد'], ['l6', '5', 'Excellent teaching', 'تعليم ممتاز'],
  ['l7', '5', 'Very patient', 'صبور جداً']];
// how well each teacher fits the students' preferences (teacherPreferenceLabel; the "categories" filter)
const PREF = { t1: 'matchesYourPreferance', t2: 'closeEnoughToYourPreferance', t3: 'matchesYourPreferance', t4: 'doesntMatchesYourPreferance',
  t5: 'closeEnoughToYourPreferance' };
const CATEGORIES = [['c1', 'Tajweed', 'التجويد'], ['c2', 'Memorization', 'الحفظ'], ['c3', 'Children', 'الأطفال'], ['c4', 'Beginners', 'المبتدئون']];
const AYAHS = [7, 286, 200, 176, 120, 165, 206, 75, 129, 109, 123, 111, 43, 52, 99, 128, 111, 110, 98, 135, 112, 78, 118, 64, 77,
  227, 93, 88, 69, 60, 34, 30, 73, 54, 45, 83, 182, 88, 75, 85, 54, 53, 89, 59, 37, 35, 38, 29, 18, 45, 60, 49, 62, 55, 78, 96,
  29, 22, 24, 13, 14, 11, 11, 18, 12, 12, 30, 52, 52, 44, 28, 28, 20, 56, 40, 31, 50, 40, 46, 42, 29, 19, 36, 25, 22, 17, 19,
  26, 30, 20, 15, 21, 11, 8, 8, 19, 5, 8, 8, 11, 11, 8, 3, 9, 5, 4, 7, 3, 6, 3, 5, 4, 5, 6];
// where each of the 30 parts (juz) begins: [surah, ayah]
const JUZ = [[1, 1], [2, 142], [2, 253], [3, 93], [4, 24], [4, 148], [5, 82], [6, 111], [7, 88], [8, 41], [9, 93], [11, 6], [12, 53],
  [15, 1], [17, 1], [18, 75], [21, 1], [23, 1], [25, 21], [27, 56], [29, 46], [33, 31], [36, 28], [39, 32], [41, 47], [46, 1],
  [51, 31], [58, 1], [67, 1], [78, 1]];
const PNG = Buffer.from('iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNk+M9QDwADhgGAWjR9awAAAABJRU5ErkJggg==', 'base64');

// ---- state

const db = {
  students: new Map(), // id -> student; dependents have parent = manager id
  tokens: new Map(), // token -> { sid, kind: 'access' | 'reset' | 'resetOk' }
  codes: [], // { target, code, at }
  teachers: new Map(TEACHERS.map((t) => [t.id, Object.assign({}, t, { connstatus: 'offline', blocked: new Set() })])),
  slots: new Map(), // id -> { id, teacherId, from, to, studentId }
  calls: new Map(),
  reviews: [],
  payments: new Map(), // paymentTransactionId -> { sid, kind, total, status, ... }
  tickets: new Map(),
  uploads: new Map(),
  grants: [], // minutes waiting for a sign-up: { email | phone, minutes, type, name }
  joinUs: [],
  paymentsPaid: false,
  promoCodes: [], // { code, discountPercent, packageId? }
  freeCodes: [], // { code, minutes }
};

function addSlot(teacherId, from, minutes) {
  const id = 'slot-' + teacherId + '-' + from;
  db.slots.set(id, { id, teacherId, from: iso(from), to: iso(from + minutes * 60000), studentId: '' });
  return db.slots.get(id);
}
const today = new Date().setUTCHours(0, 0, 0, 0);
for (let d = 0; d < 14; d++) TEACHERS.forEach((t) => t.hours.forEach((h) => addSlot(t.id, today + d * DAY + h * 3600000, 30)));

// ---- students and minutes

function createStudent(f) {
  const s = {
    id: f.id || newId(), fullName: f.fullName || '', userName: f.userName || f.username || '', email: f.email || '',
    phone: f.phone || '', gender: f.gender || 'male', password: f.password || '', avatarurl: f.avatarUrl || '',
    country: f.country || 'SA', city: '', address: '', currency: 'SAR', parent: f.parent || '', dependentManager: false,
    mailActivated: !!f.mailActivated, mobileActivated: !!f.mobileActivated, rate: 5, enableVoiceRecording: true,
    enableVideoRecording: false, profession: '', certificate: '', providerType: f.providerType || '',
    providerUserId: f.providerUserId || '', invitationCode: crypto.randomBytes(3).toString('hex').toUpperCase(),
    invitedBy: '', packages: [], favs: [], subs: new Set(), devices: [], notifications: [], plans: [], sessions: [],
    donations: [], renewals: [], logs: [], freezeEndDate: '', pendingReview: null, upgrade: null, preferance: null,
    callPreference: { teacherResponseType: 'end-of-session', readingType: 'tajweed', type: 'normal' },
    lastPref: { normalPaths: [], readingType: 'tajweed', planPaths: [] },
  };
  const inviter = f.invitingCode && [...db.students.values()].find((x) => x.invitationCode === f.invitingCode || x.id === f.invitingCode);
  if (inviter) s.invitedBy = inviter.id;
  db.students.set(s.id, s);
  db.grants = db.grants.filter((g) => {
    const hit = (g.email && low(g.email) === low(s.email)) || (g.phone && g.phone === s.phone);
    if (hit) addPackage(s, g);
    return !hit;
  });
  return s;
}

function findStudent(q) {
  const name = q.userName || q.username;
  return [...db.students.values()].find((s) => (q.id && s.id === q.id) || (q.email && low(s.email) === low(q.email))
    || (q.phone && s.phone === q.phone) || (name && low(s.userName) === low(name))) || null;
}

const PUB = ('id fullName userName email phone gender avatarurl country city address currency parent dependentManager '
  + 'mailActivated mobileActivated rate enableVoiceRecording enableVideoRecording profession certificate').split(' ');
// parent is null for an account that is not a dependent (the app tests parent != null)
const pub = (s) => Object.assign(Object.fromEntries(PUB.map((k) => [k, s[k]])), { parent: s.parent || null, assignmentValue: 0,
  showPackagesBalance: true });

// o: { packageId } for a bought package, or { type: 'Free' | 'Transferred', minutes, name }
function addPackage(s, o) {
  const cat = PACKAGES.find((p) => p.id === o.packageId);
  const minutes = cat ? cat.balanceMinutes : Number(o.minutes) || 0;
  const months = cat ? cat.durationMonths : 12;
  const p = {
    id: newId(), packageName: cat ? cat.name : o.name || o.type, packageId: cat ? cat.id : '', consumedMinutes: 0,
    balanceMinutes: minutes, packageMinutes: minutes, status: 'current', purchasedAt: nowIso(), paidAmount: o.paidAmount || 0,
    paymentId: o.paymentId || '', packagePrice: cat ? cat.price : 0, promoCode: o.promoCode || '',
    promoDiscountPercent: o.discount || 0, type: o.type || 'Paid', expiredAt: iso(addMonths(Date.now(), months)),
    currency: 'SAR', subPrice: cat ? cat.subPrice : 0, durationMonths: months, vatPercentage: cat ? cat.vatPercentage : 0,
    discountPercent: cat ? cat.discountPercent : 0, isUnlimited: cat ? cat.isUnlimited : false,
    showToggel: !!cat, isRenewable: !!o.isRenewable, isFreezed: false, paymentMethod: o.paymentMethod || '',
  };
  s.packages.unshift(p);
  return p;
}

const left = (p) => Math.max(0, p.balanceMinutes - p.consumedMinutes);
const isFrozen = (s) => !!s.freezeEndDate && Date.parse(s.freezeEndDate) > Date.now();
const active = (s) => s.packages.filter((p) => Date.parse(p.expiredAt) > Date.now() && (p.isUnlimited || left(p) > 0));
const remaining = (s) => (active(s).some((p) => p.isUnlimited) ? 24 * 60 : round2(active(s).reduce((a, p) => a + left(p), 0)));

function duration(s, rem, total) {
  rem = rem !== undefined ? rem : remaining(s);
  total = total !== undefined ? total : round2(active(s).reduce((a, p) => a + p.balanceMinutes, 0)) || rem;
  return {
    statusCode: 200, message: '', remainingMinitues: rem, totalMinitues: total, remainingFormateMinitues: fmtMin(rem),
    totalFormateMinitues: fmtMin(total), consumedFormateMinitues: fmtMin(total - rem), isFreezed: isFrozen(s),
    freezeMessage: isFrozen(s) ? 'frozen' : '', freezeEndDate: isFrozen(s) ? s.freezeEndDate : '',
  };
}

// Takes minutes from the packages that expire first (or from packageId only); returns the minutes taken.
function consume(s, minutes, log, packageId) {
  let rest = minutes;
  const list = active(s).filter((p) => !packageId || p.id === packageId).sort((a, b) => Date.parse(a.expiredAt) - Date.parse(b.expiredAt));
  for (const p of list) {
    if (rest <= 0) break;
    const take = p.isUnlimited ? rest : Math.min(rest, left(p));
    p.consumedMinutes = round2(p.consumedMinutes + take);
    s.logs.unshift(Object.assign({ packageId: p.id, minutes: take, createdAt: nowIso() }, log));
    rest -= take;
  }
  return minutes - rest;
}

// Moves minutes out of one package for transfers; answers an error key or null.
function takeFrom(s, packageId, minutes, log) {
  const p = s.packages.find((x) => x.id === packageId);
  if (!p || p.isUnlimited || !active(s).includes(p)) return 'noPackage';
  if (!(minutes > 0) || left(p) + 1e-9 < minutes) return 'notEnough';
  consume(s, minutes, log, p.id);
  return null;
}

const give = (from, to, minutes) => addPackage(to, { type: 'Transferred', minutes, name: from.fullName || from.userName });
const notify = (s, title, body) => s.notifications.unshift({ id: newId(), title, body, createdAt: nowIso(), isRead: false });

// ---- teachers

const label = (list, code, lang) => (list.find((x) => x[0] === code) || [code, code, code])[lang === 'en' ? 1 : 2];
const ratingOf = (t) => {
  const r = db.reviews.filter((x) => x.teacherId === t.id);
  return r.length ? round2((t.rate * 5 + r.reduce((a, x) => a + x.rate, 0)) / (5 + r.length)) : t.rate;
};

function teacherJson(t, s, lang) {
  // nearestSlotTime: start of the next reserved slot ("busy in N minutes")
  const next = [...db.slots.values()].filter((x) => x.teacherId === t.id && x.studentId && Date.parse(x.from) > Date.now())
    .sort((a, b) => Date.parse(a.from) - Date.parse(b.from))[0];
  return {
    id: t.id, fullName: t.fullName, userName: t.id, gender: t.gender, avatarurl: '', country: t.country, connstatus: t.connstatus,
    logged_in: t.connstatus !== 'offline', sinchId: t.id, fav: !!s && s.favs.includes(t.id), notified: !!s && s.subs.has(t.id),
    totalRate: ratingOf(t), rate: ratingOf(t), nearestSlotTime: next ? next.from : '', teacherPreferenceLabel: PREF[t.id] || '', videoUrl: '',
    brief: t.fullName + ' teaches Quran recitation and tajweed.', certificates: '',
    ejaza: t.ejazat.map((i) => EJAZAT[i]).join(',&,'), languages: t.langs.join(',&,'), // codes; the profile shows them in the app's language
  };
}
const visible = (s) => [...db.teachers.values()].filter((t) => !t.blocked.has(s.id));

// ---- socket.io

const sockets = new Map(); // studentId -> Set of sockets

function emitTo(sid, type, message) {
  (sockets.get(sid) || []).forEach((sock) => sock.emit('message', { type, message }));
}

function setTeacherStatus(t, status) {
  if (t.connstatus === 'offline' && status === 'online') {
    db.students.forEach((s) => { if (s.subs.has(t.id)) notify(s, t.fullName, t.fullName + ' is online now'); });
  }
  t.connstatus = status;
  for (const sid of sockets.keys()) {
    const s = db.students.get(sid);
    if (s && !t.blocked.has(sid)) emitTo(sid, 'TeacherStatus', JSON.stringify(teacherJson(t, s, 'ar')));
  }
}

// ---- calls

const callLog = (c) => ({ cid: c.id, callSessionId: c.sessionId, tid: c.teacherId, tname: c.teacherName, tavatarurl: '' });

function canCall(s, t) {
  if (!t) return 'notFound';
  if (t.blocked.has(s.id)) return 'blocked';
  if (t.connstatus !== 'online') return t.connstatus === 'busy' ? 'busy' : 'offline';
  return remaining(s) > 0 ? null : 'noBalance';
}

function createCall(c, slotId) {
  const s = c.student;
  const t = db.teachers.get(c.body.teacherId);
  if (isFrozen(s)) {
    if (!bool(c.body.unfreezeAccount)) return c.fail(417, 'frozen');
    s.freezeEndDate = '';
  }
  const err = canCall(s, t);
  const reply = { enableCallLogs: false, studentDurations: duration(s), student: pub(s) };
  if (err === 'noBalance') { // the app reads remainingMinitues 0 and says so
    return c.ok(Object.assign(reply, { call: { cid: '', tid: t.id, tname: t.fullName }, teacher: teacherJson(t, s, c.lang) }), err);
  }
  if (err) return c.fail(404, err);
  const call = { id: newId(), sessionId: 'session-' + newId(), studentId: s.id, teacherId: t.id, teacherName: t.fullName,
    callType: c.body.callType || 'Voice', status: 'CREATED', createdAt: Date.now(), answeredAt: 0, endedAt: 0, minutes: 0,
    slotId: slotId || '', pathIds: [], base: base(c.req) };
  db.calls.set(call.id, call);
  setTeacherStatus(t, 'busy');
  return c.ok(Object.assign(reply, { call: callLog(call), teacher: teacherJson(t, s, c.lang), maxCallDuration: Math.min(60, Math.ceil(remaining(s))),
    delayTimeAfterEndingCall: 5, ringingDuration: 30, callApiKey: 'stub-api-key', studentSessionToken: 'token-' + newId() }), '');
}

// Ends a call once. The talk time (from the teacher's answer, or from the start when a hung-up call
// was never answered through /_stub), rounded up to whole minutes, is taken from the balance.
function endCall(call, status) {
  if (call.endedAt) return;
  call.endedAt = Date.now();
  call.status = status;
  const s = db.students.get(call.studentId);
  const t = db.teachers.get(call.teacherId);
  if (t && t.connstatus === 'busy') setTeacherStatus(t, 'online');
  const from = call.answeredAt || (status === 'HUNG_UP' ? call.createdAt : 0);
  if (!s || !from) return;
  const seconds = (call.endedAt - from) / 1000;
  call.minutes = consume(s, Math.ceil(seconds / 60), { callId: call.id, teacherName: call.teacherName, teacherId: call.teacherId, type: 'call' });
  const records = s.enableVoiceRecording ? [{ url: call.base + 'static/record-' + call.id + '.mp3' }] : []; // the session's recording
  s.sessions.unshift({ id: call.id, assignmentValue: 0, records, call: Object.assign(callLog(call),
    { callType: call.callType, status, createdAt: iso(call.createdAt), duration: Math.round(seconds), minutes: call.minutes }) });
  s.pendingReview = callLog(call);
}

// ---- payments: unpaid unless a seed says paid

function payPage(c, kind, total, extra) {
  const tx = newId();
  db.payments.set(tx, Object.assign({ sid: c.student.id, kind, total, status: 'pending' }, extra));
  const reply = c.ok({ paymentTransactionId: tx, total, currency: 'SAR', referenceId: 'ref-' + tx }, '');
  if (db.paymentsPaid || c.student.paymentsPaid) {
    completePayment(tx);
    return Object.assign(reply, { tranRef: 'tran-' + tx });
  }
  if (extra.paymentMethod === 'card') { // the card SDK stand-in answers unpaid; other methods get the pay page
    return Object.assign(reply, { paymentInfo: { paytabs: { profileId: '0', serverKey: 'stub', clientKey: 'stub', merchantCountryCode: 'SA' } } });
  }
  return Object.assign(reply, { paymentUrl: base(c.req) + 'pay/' + tx });
}

function completePayment(tx) {
  const p = db.payments.get(tx);
  const s = p && p.status === 'pending' && db.students.get(p.sid);
  if (!s) return;
  p.status = 'paid';
  if (p.kind === 'package') {
    addPackage(s, { packageId: p.packageId, paidAmount: p.total, paymentId: tx, isRenewable: p.isRenewable, promoCode: p.promoCode, discount: p.discount,
      paymentMethod: p.paymentMethod });
    return;
  }
  s.donations.unshift({ id: tx, createdAt: nowIso(), paidAmount: p.total, beneficiaries: [], benefitPercentage: 0, status: 'new' });
  if (p.isRenewable) {
    s.renewals.push({ date: nowIso(), nextRenewalDate: iso(addMonths(Date.now(), 1)), renewalType: 'monthly',
      donatedHours: p.hours, donationAmount: p.total, paymentTransactionId: tx });
  }
}

// ---- routes
// c: { req, body, query, lang, token, tokenKind, student, ok(extra, msgKey), fail(code, msgKey, extra) }

const routes = new Map();
const route = (verb, p, auth, fn) => routes.set(verb + ' ' + p, { auth, fn }); // auth: none | user | any (reset tokens too)

function loginReply(c, s, isNew) {
  const token = newToken();
  db.tokens.set(token, { sid: s.id, kind: 'access' });
  return c.ok({ student: pub(s), accessToken: token, isDependentManager: s.dependentManager, isEmailValidate: s.mailActivated,
    isPhoneValidate: s.mobileActivated, isNewUser: !!isNew, freeMinutes: isNew ? remaining(s) : 0 }); // minutes granted on sign-up
}
const dropTokens = (sid) => db.tokens.forEach((v, k) => { if (v.sid === sid) db.tokens.delete(k); });

// ---- accounts

route('POST', 'student-check-phone', 'none', (c) => {
  if (!c.body.phone) return c.fail(406, 'missing');
  return findStudent({ phone: c.body.phone }) ? c.fail(406, 'phoneUsed') : c.ok();
});

route('POST', 'student-sign-up', 'none', (c) => {
  const b = c.body;
  if (!b.fullName || !b.phone || !b.password || !b.email) return c.fail(406, 'missing');
  if (findStudent({ phone: b.phone })) return c.fail(406, 'phoneUsed');
  if (findStudent({ email: b.email })) return c.fail(406, 'emailUsed');
  return loginReply(c, createStudent(b), true);
});

route('POST', 'student-sign-in', 'none', (c) => {
  const s = c.body.email ? findStudent({ email: c.body.email }) : c.body.username ? findStudent({ userName: c.body.username }) : null;
  return s && s.password === c.body.password ? loginReply(c, s, false) : c.fail(404, 'badLogin');
});

// Social sign-in signs in a known provider id or e-mail; anyone else must complete the data (404).
route('PATCH', 'student-social-sign-in', 'none', (c) => {
  const b = c.body;
  if (!b.providerUserId || !b.providerType) return c.fail(406, 'missing');
  const s = [...db.students.values()].find((x) => x.providerType === b.providerType && x.providerUserId === b.providerUserId)
    || (b.email && findStudent({ email: b.email }));
  if (!s) return c.fail(404, 'completeData', { isNewUser: true });
  Object.assign(s, { providerType: b.providerType, providerUserId: b.providerUserId });
  return loginReply(c, s, false);
});

route('PATCH', 'student-complete-social-sign-in', 'none', (c) => {
  const b = c.body;
  if (!b.fullName || !b.phone || !b.email) return c.fail(406, 'missing');
  if (findStudent({ email: b.email }) || findStudent({ phone: b.phone })) { // app: go to log in
    return c.fail(401, findStudent({ email: b.email }) ? 'emailUsed' : 'phoneUsed');
  }
  return loginReply(c, createStudent(Object.assign({}, b, { mailActivated: bool(b.isAuthEmail) })), true);
});

function sendCode(target) {
  db.codes.push({ target, code: String(crypto.randomInt(1000, 10000)), at: Date.now() });
}
const byTarget = (b) => (b.email ? findStudent({ email: b.email }) : b.phone ? findStudent({ phone: b.phone }) : null);

route('POST', 'student-send-verification-code', 'any', (c) => {
  const s = byTarget(c.body);
  if (!s) return c.fail(404, 'noAccount');
  if (c.body.email ? s.mailActivated : s.mobileActivated) return c.fail(304, 'verified');
  sendCode(c.body.email || c.body.phone);
  return c.ok({}, 'codeSent');
});

route('POST', 'send-reset-password-code', 'none', (c) => {
  const s = byTarget(c.body);
  if (!s) return c.fail(404, 'noAccount');
  sendCode(c.body.email || c.body.phone);
  const token = newToken();
  db.tokens.set(token, { sid: s.id, kind: 'reset' });
  return c.ok({ accessToken: token }, 'codeSent');
});

// With the token of send-reset-password-code it answers a token for reset-password-v2;
// with an access token it marks the phone or e-mail verified.
route('POST', 'validate-code-v2', 'any', (c) => {
  const target = c.body.email || c.body.phone;
  const hit = db.codes.find((x) => x.target === target && x.code === String(c.body.code) && Date.now() - x.at < 600000);
  if (!hit) return c.fail(404, 'codeWrong');
  db.codes = db.codes.filter((x) => x !== hit);
  const s = c.student;
  if (c.tokenKind === 'reset') {
    db.tokens.delete(c.token);
    const token = newToken();
    db.tokens.set(token, { sid: s.id, kind: 'resetOk' });
    return c.ok({ accessToken: token });
  }
  if (c.body.email && low(c.body.email) === low(s.email)) s.mailActivated = true;
  if (c.body.phone && c.body.phone === s.phone) s.mobileActivated = true;
  return c.ok({ accessToken: c.token, student: pub(s) });
});

route('POST', 'reset-password-v2', 'any', (c) => {
  if (c.tokenKind !== 'resetOk') return c.fail(403, 'notYours');
  if (!c.body.password) return c.fail(406, 'missing');
  c.student.password = c.body.password;
  db.tokens.delete(c.token);
  return c.ok();
});

route('POST', 'student-logout', 'user', (c) => {
  db.tokens.delete(c.token);
  return c.ok();
});

route('POST', 'delete-account', 'user', (c) => {
  if (c.student.password && c.student.password !== c.body.password) return c.fail(406, 'wrongPassword');
  dropTokens(c.student.id);
  db.students.delete(c.student.id);
  return c.ok();
});

route('GET', 'tegan-regions', 'none', (c) => c.ok({ action: '', data: ['Riyadh', 'Makkah', 'Cairo', 'Amman'] }));
route('POST', 'student-join-us', 'none', (c) => { db.joinUs.push(c.body); return c.ok(); });
route('POST', 'switch-account', 'user', (c) => (c.body.id && c.body.id !== c.student.id ? c.fail(403, 'notYours') : c.ok()));

// ---- profile, preferences, devices

route('GET', 'get-student-profile', 'user', (c) => c.ok({ student: pub(c.student), studentCallPreference: c.student.callPreference }));

route('PATCH', 'update-student', 'user', (c) => {
  const s = c.student;
  const b = c.body;
  if (b.email && low(b.email) !== low(s.email) && findStudent({ email: b.email })) return c.fail(406, 'emailUsed');
  if (b.phone && b.phone !== s.phone && findStudent({ phone: b.phone })) return c.fail(406, 'phoneUsed');
  if (b.email && low(b.email) !== low(s.email)) Object.assign(s, { email: b.email, mailActivated: false });
  if (b.phone && b.phone !== s.phone) Object.assign(s, { phone: b.phone, mobileActivated: false });
  ['fullName', 'gender', 'country', 'city', 'address', 'profession', 'certificate', 'currency'].forEach((k) => { if (b[k] !== undefined) s[k] = b[k]; });
  if (b.avatarUrl !== undefined) s.avatarurl = b.avatarUrl;
  return c.ok({ student: pub(s), accessToken: c.token });
});

route('POST', 'student-set-call-setting', 'user', (c) => {
  ['enableVoiceRecording', 'enableVideoRecording'].forEach((k) => { if (c.body[k] !== undefined) c.student[k] = bool(c.body[k]); });
  return c.ok({ student: pub(c.student) });
});

route('POST', 'determine-education-level', 'user', (c) => { c.student.educationData = c.body; return c.ok(); });
route('POST', 'add-student-preferance', 'user', (c) => { c.student.preferance = c.body; return c.ok(); });
route('GET', 'get-student-preferance', 'user', (c) => c.ok({ data: c.student.preferance }));

route('POST', 'user-device', 'user', (c) => {
  const s = c.student;
  s.devices = s.devices.filter((d) => d.notificationToken !== c.body.notificationToken).concat([c.body]);
  const p = s.prompts || {}; // set through /_stub/prompts; the rate and survey prompts are sent once
  s.prompts = { forceUpdate: p.forceUpdate };
  return c.ok({ unreadnotification: s.notifications.filter((n) => !n.isRead).length, showRateAppMessage: !!p.showRateAppMessage,
    showSurvey: !!p.survey, survey: p.survey || null, forceUpdate: !!p.forceUpdate });
});

route('GET', 'get-student-rate', 'user', (c) => c.ok({ studentRate: c.student.rate }));
route('GET', 'get-request-status', 'user', (c) => {
  const u = c.student.upgrade;
  return c.ok({ upgradeAcceptanceDate: u ? u.acceptedAt : null, requestToUpgradeType: u ? u.type : null });
});
route('POST', 'upgrade-to-student', 'user', (c) => {
  c.student.upgrade = { type: c.body.type || (c.student.parent ? 'ToStudent' : 'ToDependentManager'), acceptedAt: null };
  return c.ok();
});

route('POST', 'get-notifications', 'user', (c) => {
  const items = page(c.student.notifications, c.body);
  c.student.notifications.forEach((n) => { n.isRead = true; });
  return c.ok({ items });
});
route('POST', 'delete-notifications', 'user', (c) => {
  const ids = arr(c.body.ids || c.body.id);
  c.student.notifications = ids.length ? c.student.notifications.filter((n) => !ids.includes(n.id)) : [];
  return c.ok();
});

// ---- teachers

// filters (all optional): statuses, countries, languages (codes), ejazat (names), gender, name
route('POST', 'teachers-query', 'user', (c) => {
  const b = c.body;
  const [st, co, la, ej, ca] = [arr(b.statuses), arr(b.countries), arr(b.languages), arr(b.ejazat), arr(b.categories)];
  const text = low(b.name || b.search);
  const order = { online: 0, busy: 1, offline: 2 };
  const items = visible(c.student).filter((t) => (!st.length || st.includes(t.connstatus)) && (!co.length || co.includes(t.country))
    && (!la.length || t.langs.some((x) => la.includes(x))) && (!ej.length || t.ejazat.some((i) => ej.includes(EJAZAT[i])))
    && (!ca.length || ca.includes(PREF[t.id])) && (!b.gender || t.gender === b.gender) && (!text || low(t.fullName).includes(text)))
    .sort((a, z) => order[a.connstatus] - order[z.connstatus]).map((t) => teacherJson(t, c.student, c.lang));
  return c.ok({ items: b.pageIndex !== undefined ? page(items, b) : items });
});

const favList = (c) => c.student.favs.map((id) => db.teachers.get(id)).filter((t) => !t.blocked.has(c.student.id))
  .map((t) => teacherJson(t, c.student, c.lang));
route('GET', 'get-favorite-teachers', 'user', (c) => c.ok({ items: favList(c) }));
route('GET', 'get-subscrib-teachers', 'user', (c) => c.ok({
  items: visible(c.student).filter((t) => c.student.subs.has(t.id)).map((t) => teacherJson(t, c.student, c.lang)) }));

route('POST', 'add-teacher-to-favorites', 'user', (c) => {
  if (!db.teachers.has(c.body.teacherId)) return c.fail(404, 'notFound');
  if (!c.student.favs.includes(c.body.teacherId)) c.student.favs.push(c.body.teacherId);
  return c.ok();
});
route('POST', 'delete-teacher-from-favorites', 'user', (c) => {
  c.student.favs = c.student.favs.filter((id) => id !== c.body.teacherId);
  return c.ok();
});
route('POST', 'order-favorite-teachers', 'user', (c) => { // moves teacherId to position index
  const favs = c.student.favs.filter((id) => id !== c.body.teacherId);
  if (favs.length === c.student.favs.length) return c.fail(404, 'notFound');
  favs.splice(parseInt(c.body.index, 10) || 0, 0, c.body.teacherId);
  c.student.favs = favs;
  return c.ok({ items: favList(c) });
});
route('POST', 'subscribe-teacher', 'user', (c) => { // notify me when the teacher comes online
  if (!db.teachers.has(c.body.teacherId)) return c.fail(404, 'notFound');
  c.student.subs[bool(c.body.isSubscribed) ? 'add' : 'delete'](c.body.teacherId);
  return c.ok();
});
route('POST', 'reporting-teacher', 'user', (c) => (db.teachers.has(c.body.teacherId) ? c.ok() : c.fail(404, 'notFound')));

route('POST', 'students-reviews', 'user', (c) => c.ok({ items: page(db.reviews.filter((r) => r.teacherId === c.body.teacherId).map((r) => {
  const s = db.students.get(r.studentId) || {};
  return { student: { id: r.studentId, fullName: s.fullName, avatarurl: s.avatarurl }, comment: r.comment, date: r.createdAt, rate: String(r.rate) };
}), c.body) }));

route('POST', 'query-ejaza', 'user', (c) => c.ok({ items: EJAZAT }));
route('GET', 'get-country-language-lists', 'user', (c) => {
  const map = (l) => l.map((x) => ({ code: x[0], name: label(l, x[0], c.lang) }));
  return c.ok({ countries: map(COUNTRIES), languages: map(LANGUAGES) });
});

const categories = (c) => c.ok({ teacherCategories: CATEGORIES.map((x) => ({ id: x[0], value: label(CATEGORIES, x[0], c.lang) })) });
route('POST', 'get-teacher-rating-categories', 'user', categories);
route('GET', 'get-teacher-categories', 'user', categories);
route('POST', 'add-teacher-categories', 'user', (c) => (db.teachers.has(c.body.teacherId) ? c.ok({}, 'thanks') : c.fail(404, 'notFound')));
route('POST', 'lookups', 'user', (c) => c.ok({
  items: LOOKUPS.map((x) => ({ id: x[0], level: x[1], value: x[c.lang === 'en' ? 2 : 3], selected: false })) }));

route('POST', 'add-teacher-review', 'user', (c) => {
  const t = db.teachers.get(c.body.teacherId);
  if (!t) return c.fail(404, 'notFound');
  db.reviews.push({ teacherId: t.id, studentId: c.student.id, rate: Math.max(1, Math.min(5, parseFloat(c.body.rate) || 5)),
    comment: c.body.comment || '', reasons: arr(c.body.reasons), callId: c.body.callId || '', createdAt: nowIso() });
  const pending = c.student.pendingReview;
  if (pending && (!c.body.callId || pending.cid === c.body.callId)) c.student.pendingReview = null;
  return c.ok({ shouldDisplayMessage: false, messageTitle: '', messageBody: '', messageType: '' }, 'thanks');
});
route('GET', 'get-pending-call-review', 'user', (c) => c.ok({ call: c.student.pendingReview }));

route('POST', 'get-teacher-schedule', 'user', (c) => {
  const from = c.body.from ? Date.parse(c.body.from) : Date.now();
  const to = c.body.to ? Date.parse(c.body.to) : from + 7 * DAY;
  const items = [...db.slots.values()].filter((x) => x.teacherId === c.body.teacherId && Date.parse(x.to) > from && Date.parse(x.from) < to)
    .sort((a, b) => Date.parse(a.from) - Date.parse(b.from)).map(slotJson);
  return c.ok({ reservedSlots: items });
});

// ---- calls
// Frozen accounts pass can-make-call, so create-call-log can answer 417 and the app offers to unfreeze.

route('POST', 'can-make-call', 'user', (c) => {
  const t = db.teachers.get(c.body.teacherId); // the call of a joined reservation keeps its teacher busy for others only
  const joined = t && [...db.calls.values()].some((x) => x.slotId && !x.endedAt && x.studentId === c.student.id && x.teacherId === t.id);
  const err = joined ? null : canCall(c.student, t);
  return c.ok({ canJoinCall: err ? null : true, callProviderType: c.student.callProvider || 'tokbox' }, err || 'ok');
});

route('GET', 'fetch-online-teacher', 'user', (c) => {
  if (isFrozen(c.student) && !bool(c.query.unfreezeAccount)) return c.fail(417, 'frozen');
  if (bool(c.query.unfreezeAccount)) c.student.freezeEndDate = '';
  const online = visible(c.student).filter((t) => t.connstatus === 'online');
  if (!online.length) return c.fail(404, 'noTeacher');
  return c.ok({ items: teacherJson(online[crypto.randomInt(online.length)], c.student, c.lang) });
});

route('POST', 'create-call-log', 'user', (c) => createCall(c));

route('POST', 'update-call-log', 'user', (c) => { // status: CANCELED | NO_ANSWER | HUNG_UP
  const call = db.calls.get(c.body.callId);
  if (!call || call.studentId !== c.student.id) return c.fail(404, 'notFound');
  endCall(call, c.body.status || 'HUNG_UP');
  return c.ok();
});

route('POST', 'update-call-by-plan-pathId', 'user', (c) => {
  const call = db.calls.get(c.body.callId);
  if (!call || call.studentId !== c.student.id) return c.fail(404, 'notFound');
  call.pathIds = arr(c.body.pathIds);
  return c.ok();
});
['joined-agora-signaling', 'update-call-end-reason', 'update-rtm-logs'].forEach((p) => route('POST', p, 'user', (c) => c.ok()));

const selfOrDependent = (c, id) => {
  const s = !id || id === c.student.id ? c.student : db.students.get(id);
  return s && (s === c.student || s.parent === c.student.id) ? s : null;
};
route('POST', 'get-sessions-log', 'user', (c) => {
  const s = selfOrDependent(c, c.body.studentId);
  return s ? c.ok({ items: page(s.sessions, c.body), isBlocked: false }) : c.fail(403, 'notYours');
});
route('POST', 'delete-session', 'user', (c) => { // the student's own sessions or a dependent's
  const owner = [c.student].concat(dependentsOf(c.student)).find((s) => s.sessions.some((x) => x.id === c.body.sessionId));
  if (!owner) return c.fail(404, 'notFound');
  owner.sessions = owner.sessions.filter((x) => x.id !== c.body.sessionId);
  return c.ok();
});

// ---- reservations

function slotJson(x) {
  return { id: x.id, from: x.from, to: x.to, scheduleSlotFromDate: x.from, teacherId: x.teacherId,
    teacherName: db.teachers.get(x.teacherId).fullName, teacherAvatar: '', studentId: x.studentId };
}
const mySlots = (c) => [...db.slots.values()].filter((x) => x.studentId === c.student.id).sort((a, b) => Date.parse(a.from) - Date.parse(b.from));

route('POST', 'reserve-slot', 'user', (c) => {
  const slots = arr(c.body.slotIds || c.body.slotId).map((id) => db.slots.get(id));
  if (!slots.length || slots.some((x) => !x)) return c.fail(404, 'notFound');
  if (slots.some((x) => x.studentId && x.studentId !== c.student.id)) return c.fail(406, 'slotTaken');
  slots.forEach((x) => { x.studentId = c.student.id; });
  return c.ok({ reservedSlots: slots.map(slotJson), cancelSlots: [] });
});

route('POST', 'student-reserved-days', 'user', (c) => { // month 1-12
  const key = c.body.year + '-' + String(c.body.month).padStart(2, '0');
  return c.ok({ reservedSlots: mySlots(c).filter((x) => x.from.startsWith(key)).map(slotJson), cancelSlots: [] });
});

route('POST', 'student-day-reservations', 'user', (c) => { // date "yyyy-MM-dd" (UTC day) or an instant
  const day = String(c.body.date || nowIso()).slice(0, 10);
  const off = (parseInt(c.body.timezoneOffset, 10) || 0) * 60000; // minutes east of UTC: the day is the student's local one
  return c.ok({ reservedSlots: mySlots(c).filter((x) => iso(Date.parse(x.from) + off).startsWith(day)).map(slotJson), cancelSlots: [] });
});

route('POST', 'cancel-reservations', 'user', (c) => {
  const gone = arr(c.body.ids || c.body.id).map((id) => db.slots.get(id)).filter((x) => x && x.studentId === c.student.id);
  if (!gone.length) return c.fail(404, 'notFound');
  gone.forEach((x) => { x.studentId = ''; });
  return c.ok({ reservedSlots: [], cancelSlots: gone.map(slotJson) });
});

route('POST', 'join-reservation', 'user', (c) => {
  const x = db.slots.get(c.body.slotId);
  if (!x || x.studentId !== c.student.id) return c.fail(404, 'notFound');
  if (Date.now() < Date.parse(x.from) || Date.now() >= Date.parse(x.to)) return c.fail(406, 'notTime');
  c.body.teacherId = x.teacherId;
  return createCall(c, x.id);
});

// ---- packages, freeze

route('POST', 'get-all-packages', 'user', (c) => c.ok({ packages: PACKAGES.map((p) => Object.assign({ isSelected: false }, p)), paymentMethods: PAYMENT_METHODS }));
route('GET', 'get-current-packages', 'user', (c) => c.ok({
  items: active(c.student).map((p) => Object.assign({}, p, { isFreezed: isFrozen(c.student) })),
  isHideStudentMinutes: false, reminderTitle: null, reminderMessage: null }));
route('POST', 'get-student-duration', 'user', (c) => {
  const s = selfOrDependent(c, c.body.studentId);
  return s ? duration(s) : c.fail(403, 'notYours');
});
route('POST', 'get-packages-history', 'user', (c) => c.ok({ items: page(c.student.packages, c.body) }));
route('POST', 'change-package-renewable-status', 'user', (c) => {
  const p = c.student.packages.find((x) => x.id === c.body.id);
  if (!p) return c.fail(404, 'notFound');
  if (bool(c.body.isRenewable) && p.paymentMethod !== 'card') return c.fail(406, 'cardOnly'); // renewal charges the card
  p.isRenewable = bool(c.body.isRenewable);
  return c.ok();
});
route('POST', 'get-package-logs', 'user', (c) => c.ok({ logs: page(c.student.logs.filter((l) => l.packageId === c.body.packageId), c.body)
  .map((l) => ({ cid: l.callId || '', callSessionId: '', tid: l.teacherId || '', tname: l.teacherName || '', tavatarurl: '',
    minutes: l.minutes, type: l.type, createdAt: l.createdAt })) }));

route('GET', 'freeze-account', 'user', (c) => {
  if (!active(c.student).length) return c.fail(404, 'noPackage');
  c.student.freezeEndDate = iso(Date.now() + 30 * DAY);
  return c.ok({ freezeEndDate: c.student.freezeEndDate });
});
route('GET', 'unfreeze-account', 'user', (c) => {
  if (!isFrozen(c.student)) return c.fail(404, 'notFrozen');
  c.student.freezeEndDate = '';
  return c.ok();
});
route('GET', 'get-latest-student-payment-info', 'user', (c) => c.ok({ items: c.student.packages.find((x) => x.type === 'Paid') || null }));

// ---- checkout and codes

const promo = (code, packageId) => db.promoCodes.find((x) => x.code === code && (!x.packageId || x.packageId === packageId));

route('POST', 'checkout', 'user', (c) => {
  const b = c.body;
  const cat = PACKAGES.find((p) => p.id === b.packageId);
  if (!cat) return c.fail(404, 'notFound');
  const pr = b.promoCode ? promo(b.promoCode, cat.id) : { discountPercent: 0 };
  if (!pr) return c.fail(404, 'codeInvalid');
  const discount = Number(pr.discountPercent) || 0;
  const total = round2(cat.subPrice * (1 - discount / 100));
  if (total <= 0) { // added without payment
    addPackage(c.student, { packageId: cat.id, promoCode: b.promoCode, discount });
    return c.fail(201, 'ok');
  }
  return payPage(c, 'package', total, { packageId: cat.id, promoCode: b.promoCode || '', discount,
    isRenewable: bool(b.isRenewable), paymentMethod: b.paymentMethod || '' });
});

route('POST', 'validate-promo-code', 'user', (c) => {
  const pr = promo(c.body.promoCode, c.body.packageId);
  const cat = PACKAGES.find((p) => p.id === c.body.packageId);
  if (!pr || !cat) return c.fail(404, 'codeInvalid');
  return c.ok({ total: round2(cat.subPrice * (1 - pr.discountPercent / 100)), currency: 'SAR' });
});

route('POST', 'validate-free-code', 'user', (c) => {
  const code = db.freeCodes.find((x) => x.code === c.body.freeCode && !x.used);
  if (!code) return c.fail(404, 'codeInvalid');
  code.used = true;
  addPackage(c.student, { type: 'Free', minutes: code.minutes, name: 'Free' });
  return c.ok();
});

route('POST', 'cancel-payment', 'user', (c) => {
  const p = db.payments.get(c.body.paymentTransactionId);
  if (p && p.status === 'pending') p.status = 'cancelled';
  return c.ok();
});
route('POST', 'log-payment-error', 'user', (c) => c.ok());

// ---- donations

const HOUR_PRICE = 50;
route('GET', 'donation/hours-list', 'user', (c) => c.ok({ hourPrice: HOUR_PRICE, data: [1, 5, 10, 20].map((h) => ({ hour: String(h), price: h * HOUR_PRICE })) }));
route('POST', 'donation/donate', 'user', (c) => {
  const hours = parseFloat(c.body.hours);
  if (!(hours > 0)) return c.fail(406, 'missing');
  return payPage(c, 'donation', hours * HOUR_PRICE, { hours, isRenewable: bool(c.body.isRenewable), paymentMethod: c.body.paymentMethod || '' });
});
route('GET', 'donation', 'user', (c) => c.ok({ data: page(c.student.donations, c.query) }));
route('GET', 'donation/id', 'user', (c) => {
  const d = c.student.donations.find((x) => x.id === c.query.id);
  return d ? c.ok({ data: d }) : c.fail(404, 'notFound');
});
route('GET', 'donation/statistics', 'user', (c) => {
  const all = [...db.students.values()].flatMap((s) => s.donations);
  return c.ok({ data: { totalDonations: round2(all.reduce((a, d) => a + d.paidAmount, 0)), totalBeneficiaries: 0, totalLearnedLetters: '0', totalCountries: 0 } });
});
route('GET', 'upcomming-renewal-payments', 'user', (c) => c.ok({ data: page(c.student.renewals, c.query) }));
route('POST', 'cancel-upcomming-renewal-payment', 'user', (c) => {
  const n = c.student.renewals.length;
  c.student.renewals = c.student.renewals.filter((r) => r.paymentTransactionId !== c.body.paymentTransactionId);
  return n === c.student.renewals.length ? c.fail(404, 'notFound') : c.ok();
});
route('GET', 'payment-token/student-id', 'user', (c) => { // token for the donation web page
  const uuid = newToken();
  db.payments.set(uuid, { sid: c.student.id, kind: 'donation-page', status: 'pending', total: HOUR_PRICE, hours: 1 });
  return c.ok({ uuid });
});

// ---- dependents and managers

const dependentsOf = (s) => [...db.students.values()].filter((d) => d.parent === s.id);
const pickDependents = (c) => dependentsOf(c.student).filter((d) => bool(c.body.isAllSelected) || arr(c.body.ids).includes(d.id));

route('POST', 'create-dependent', 'user', (c) => {
  const b = c.body;
  if (c.student.parent) return c.fail(403, 'notYours');
  if (!b.fullName || !b.username || !b.password) return c.fail(406, 'missing');
  if (findStudent({ userName: b.username })) return c.fail(406, 'userNameUsed');
  const d = createStudent(Object.assign({}, b, { parent: c.student.id, mailActivated: true, mobileActivated: true }));
  c.student.dependentManager = true;
  return c.ok({ student: pub(d) });
});

route('POST', 'update-dependent', 'user', (c) => { // { id, fullName?, username?, password?, gender?, avatarUrl? }
  const b = c.body;
  const d = db.students.get(b.id || b.dependentId);
  if (!d || d.parent !== c.student.id) return c.fail(404, 'notFound');
  if (b.username && low(b.username) !== low(d.userName) && findStudent({ userName: b.username })) return c.fail(406, 'userNameUsed');
  if (b.username) d.userName = b.username;
  ['fullName', 'gender', 'password'].forEach((k) => { if (b[k]) d[k] = b[k]; });
  if (b.avatarUrl !== undefined) d.avatarurl = b.avatarUrl;
  return c.ok({ student: pub(d) });
});

route('POST', 'get-all-dependents', 'user', (c) => {
  const all = dependentsOf(c.student);
  return c.ok({ totalDependents: all.length, items: page(all, c.body).map((d) => {
    const du = duration(d);
    return { dependent: pub(d), select: false, availableDuration: du.remainingMinitues, totalDuration: du.totalMinitues,
      availableDurationFormate: du.remainingFormateMinitues, totalDurationFormate: du.totalFormateMinitues };
  }) });
});

route('POST', 'delete-dependents', 'user', (c) => { // their minutes go back to the manager
  const gone = pickDependents(c);
  if (!gone.length) return c.fail(404, 'notFound');
  gone.forEach((d) => {
    if (remaining(d) > 0) give(d, c.student, remaining(d));
    dropTokens(d.id);
    db.students.delete(d.id);
  });
  c.student.dependentManager = dependentsOf(c.student).length > 0;
  return c.ok();
});

route('POST', 'add-balance', 'user', (c) => { // balance minutes shared equally by the chosen dependents
  const deps = pickDependents(c);
  const minutes = parseFloat(c.body.balance);
  if (!deps.length) return c.fail(404, 'notFound');
  const err = takeFrom(c.student, c.body.packageId, minutes, { type: 'dependents' });
  if (err) return c.fail(406, err);
  deps.forEach((d) => give(c.student, d, round2(minutes / deps.length)));
  return c.ok();
});

route('POST', 'get-balance', 'user', (c) => { // takes the dependents' minutes back
  const deps = pickDependents(c);
  if (!deps.length) return c.fail(404, 'notFound');
  let total = 0;
  deps.forEach((d) => {
    const back = consume(d, remaining(d), { type: 'withdraw' });
    total += back;
    if (back > 0) emitTo(d.id, 'BalanceWithdraw', { minutes: back });
  });
  if (total > 0) addPackage(c.student, { type: 'Transferred', minutes: round2(total), name: 'Dependents' });
  return duration(c.student);
});

route('GET', 'get-dependents-duration', 'user', (c) => {
  const deps = dependentsOf(c.student).map((d) => duration(d));
  const sum = (k) => round2(deps.reduce((a, d) => a + d[k], 0));
  return duration(c.student, sum('remainingMinitues'), sum('totalMinitues'));
});

route('POST', 'dependent-managers', 'user', (c) => { // page is 1-based here
  const size = parseInt(c.body.pageSize, 10) || 10;
  const p = Math.max(1, parseInt(c.body.page, 10) || 1);
  const me = selfOrDependent(c, c.body.studentId) || c.student;
  const all = [...db.students.values()].filter((s) => s.dependentManager && s.id !== me.parent && s.id !== me.id)
    .map((s) => ({ id: s.id, fullName: s.fullName, userName: s.userName, avatarurl: s.avatarurl }));
  return c.ok({ students: all.slice((p - 1) * size, p * size) });
});

route('POST', 'switch-manger-student', 'user', (c) => {
  const m = db.students.get(c.body.NewManagerId);
  if (!m || !m.dependentManager) return c.fail(404, 'notFound');
  c.student.parent = m.id;
  dropTokens(c.student.id);
  return c.ok({ islogout: true });
});

// ---- transfers

route('POST', 'students-query', 'user', (c) => {
  const v = low(Object.values(c.body)[0]);
  return c.ok({ items: [...db.students.values()].filter((s) => s.id !== c.student.id && v
    && [s.email, s.phone, s.userName, s.fullName].some((x) => low(x).includes(v))).slice(0, 20).map(pub) });
});

route('POST', 'fetch-transfer-student', 'user', (c) => {
  const s = findStudent({ email: c.body.email, phone: c.body.phone, userName: c.body.username });
  if (!s) return c.fail(201, 'notRegistered');
  return s === c.student ? c.fail(406, 'notYours') : c.ok({ student: pub(s) });
});

// balance minutes to each recipient; e-mails and phones not yet registered get them on sign-up
route('POST', 'transfer-balance', 'user', (c) => {
  const b = c.body;
  const minutes = parseFloat(b.balance);
  const [ids, emails, phones] = [arr(b.ids), arr(b.emails), arr(b.phones)];
  const charity = bool(b.isCharityGift);
  const count = charity ? 1 : ids.length + emails.length + phones.length;
  const targets = ids.map((id) => db.students.get(id));
  if (!count) return c.fail(406, 'missing');
  if (targets.some((x) => !x || x === c.student)) return c.fail(404, 'noAccount');
  const err = takeFrom(c.student, b.packageId, minutes * count, { type: charity ? 'charity' : 'transfer', comment: b.comment || '' });
  if (err) return c.fail(406, err);
  if (charity) return c.ok();
  targets.forEach((t) => { give(c.student, t, minutes); notify(t, c.student.fullName, minutes + ' minutes were transferred to you'); });
  emails.map((email) => ({ email })).concat(phones.map((phone) => ({ phone }))).forEach((q) => {
    const t = findStudent(q);
    if (t) give(c.student, t, minutes);
    else db.grants.push(Object.assign(q, { minutes, type: 'Transferred', name: c.student.fullName }));
  });
  return c.ok();
});

// ---- invitations

const inviteesOf = (s) => [...db.students.values()].filter((x) => x.invitedBy === s.id);
const paid = (s) => s.packages.some((p) => p.type === 'Paid');
route('GET', 'student-invitation-info', 'user', (c) => {
  const inv = inviteesOf(c.student);
  return c.ok({ info: { code: c.student.invitationCode, dynamicLink: base(c.req) + 'invite/' + c.student.invitationCode,
    registerationCount: inv.length, purchaseCount: inv.filter(paid).length } });
});
route('POST', 'student-invitees-list', 'user', (c) => {
  const b = Object.assign({ pageIndex: Math.max(0, (parseInt(c.body.page, 10) || 1) - 1) }, c.body);
  return c.ok({ invitees: page(inviteesOf(c.student).map((s) => ({ username: s.fullName || s.userName, isRegistered: true, isPurchased: paid(s) })), b) });
});

// ---- plans

// a part ends one ayah before the next part begins
function partRange(n) {
  const [fromSurah, fromAyah] = JUZ[n - 1] || JUZ[0];
  const next = JUZ[n] || [115, 1];
  const toSurah = next[1] > 1 ? next[0] : next[0] - 1;
  return { fromSurah, fromAyah, toSurah, toAyah: next[1] > 1 ? next[1] - 1 : AYAHS[toSurah - 1] };
}
function pathItems(p) {
  const ranges = p.isUsingSurah ? arr(p.surahArray).map((n) => ({ fromSurah: n, toSurah: n, fromAyah: 1, toAyah: AYAHS[n - 1] || 1 }))
    : arr(p.parts).map(partRange);
  return (p.order === 'reversed' ? ranges.slice().reverse() : ranges)
    .map((r, i) => Object.assign(r, { status: i === 0 && p.progress > 0 ? 'inProgress' : 'New' }));
}
const allPaths = (c) => c.student.plans.flatMap((x) => x.paths);

route('POST', 'get-plans', 'user', (c) => {
  const st = arr(c.body.statuses);
  return c.ok({ plans: page(c.student.plans.filter((p) => !st.length || st.includes(p.status)), c.body), studentLastNormalCallPreference: c.student.lastPref });
});
route('POST', 'create-plan', 'user', (c) => {
  if (!c.body.title) return c.fail(406, 'missing');
  const plan = Object.assign({}, c.body, { id: newId(), status: 'new' });
  plan.paths = arr(plan.paths).map((p) => {
    const np = Object.assign({}, p, { id: newId(), planId: plan.id, planTitle: plan.title, progress: 0, planPathProgress: 'New' });
    np.items = pathItems(np).slice(0, 1);
    return np;
  });
  c.student.plans.unshift(plan);
  return c.ok();
});
route('POST', 'delete-plan', 'user', (c) => {
  const n = c.student.plans.length;
  c.student.plans = c.student.plans.filter((p) => p.id !== c.body.id);
  return n === c.student.plans.length ? c.fail(404, 'notFound') : c.ok();
});
route('POST', 'delete-path', 'user', (c) => {
  const plan = c.student.plans.find((x) => x.paths.some((p) => p.id === c.body.id));
  if (!plan) return c.fail(404, 'notFound');
  plan.paths = plan.paths.filter((p) => p.id !== c.body.id);
  return c.ok();
});
route('POST', 'get-path-items', 'user', (c) => {
  const p = allPaths(c).find((x) => x.id === c.body.id);
  return p ? c.ok({ items: page(pathItems(p), c.body) }) : c.fail(404, 'notFound');
});
route('POST', 'get-call-preferences', 'user', (c) => c.ok({ plans: c.student.plans.filter((p) => p.status !== 'done'),
  studentLastNormalCallPreference: c.student.lastPref }));
route('POST', 'add-call-preferences', 'user', (c) => {
  const b = c.body;
  c.student.lastPref = { normalPaths: arr(b.normalPaths), readingType: b.readingType || 'tajweed', planPaths: arr(b.planPaths) };
  Object.assign(c.student.callPreference, { type: b.type || (bool(b.isPlan) ? 'plan' : 'normal'), readingType: c.student.lastPref.readingType });
  return c.ok();
});

// ---- tickets: contact-us opens one, support answers through /_stub/ticket-reply

const reply = (who, content, mine) => ({ id: newId(), sender: { id: who.id, fullName: who.fullName, avatarUrl: who.avatarurl || '' },
  content: content || '', date: nowIso(), isFromMe: mine });
route('POST', 'contact-us', 'user', (c) => {
  const content = c.body.message || c.body.content;
  if (!content) return c.fail(406, 'missing');
  const t = { id: newId(), studentId: c.student.id, title: c.body.title || c.body.subject || '', content, status: 'open',
    createdAt: nowIso(), replies: [reply(c.student, content, true)] }; // the opening message starts the conversation
  db.tickets.set(t.id, t);
  return c.ok({ ticketId: t.id });
});
route('GET', 'tickets', 'user', (c) => c.ok({ items: page([...db.tickets.values()].filter((t) => t.studentId === c.student.id).reverse()
  .map((t) => Object.assign({}, t, { studentId: undefined })), c.query) }));
route('POST', 'send-reply', 'user', (c) => {
  const t = db.tickets.get(c.body.ticketId);
  if (!t || t.studentId !== c.student.id) return c.fail(404, 'notFound');
  t.replies.push(reply(c.student, c.body.content, true));
  return c.ok({ reply: t.replies[t.replies.length - 1] });
});

// ---- uploads, schools, help, about, banners

route('POST', 'get-signed-upload-url', 'user', (c) => {
  const id = newId() + (path.extname(String(c.body.fileName || '')) || '.jpg');
  const sig = crypto.createHmac('sha256', SECRET).update(id).digest('hex');
  return c.ok({ fileUrl: base(c.req) + 'files/' + id, uploadURL: base(c.req) + 'uploads/' + id + '?signature=' + sig });
});

route('POST', 'get-maqraatec-schools', 'user', (c) => {
  const name = low(c.body.name);
  return c.ok({ items: page(SCHOOLS.filter((s) => (s[3] || !c.body.educationLevel || s[2] === c.body.educationLevel)
    && (!name || low(s[1]).includes(name))).map((s) => ({ id: s[0], name: s[1], educationLevel: s[2], isOther: !!s[3] })), c.body) });
});

route('GET', 'get-helps', 'user', (c) => c.ok({ items: HELP.map((h) => ({ title: h[0], url: base(c.req) + h[1] })) }));
route('GET', 'about-us', 'user', (c) => c.ok({ content: c.lang === 'en' ? 'Live Quran lessons with certified teachers, by voice or video.'
  : 'دروس مباشرة في القرآن مع معلمين معتمدين، بالصوت أو بالفيديو.' }));
route('GET', 'get-banners', 'user', (c) => c.ok({ ads: [
  { id: 'b1', adType: 'image', url: base(c.req) + 'help/2', image: base(c.req) + 'static/banner-1.png' },
  { id: 'b2', adType: 'video', url: base(c.req) + 'static/intro.mp4', image: base(c.req) + 'static/banner-2.png' }] }));
route('GET', 'get-video-banner', 'user', (c) => c.ok({ item: { id: 'v1', adType: 'video', url: base(c.req) + 'static/intro.mp4', image: '' } }));

// ---- /_stub/: what other people do (no headers needed)

const stub = new Map();
const need = (x, what) => {
  if (!x) throw Object.assign(new Error(what + ' not found'), { status: 404 });
  return x;
};
const teacher = (b) => need(db.teachers.get(b.teacherId), 'teacher');
const openCall = (b) => need(b.callId ? db.calls.get(b.callId)
  : [...db.calls.values()].reverse().find((x) => !x.endedAt && (!b.teacherId || x.teacherId === b.teacherId)), 'call');

// codes sent to ?phone= or ?email=, oldest first
stub.set('GET codes', (q) => ({ codes: db.codes.filter((x) => x.target === (q.phone || q.email)).map((x) => x.code) }));
// ?email= | phone= | userName= | id= : the account with its minutes
stub.set('GET student', (q) => {
  const s = need(findStudent(q), 'student');
  return Object.assign(pub(s), { remainingMinutes: remaining(s), frozen: isFrozen(s), packages: s.packages, devices: s.devices });
});
stub.set('POST teacher-status', (b) => { // { teacherId, status: online | offline | busy }
  if (!['online', 'offline', 'busy'].includes(b.status)) throw Object.assign(new Error('bad status'), { status: 400 });
  setTeacherStatus(teacher(b), b.status);
  return teacherJson(teacher(b), null, 'ar');
});
stub.set('POST teacher-slot', (b) => slotJson(addSlot(teacher(b).id, b.from ? Date.parse(b.from) : Date.now(), Number(b.minutes) || 30)));
stub.set('POST block-student', (b) => { // { teacherId, studentId }
  teacher(b).blocked.add(b.studentId);
  emitTo(b.studentId, 'TeacherBlockedStudent', JSON.stringify(teacherJson(teacher(b), null, 'ar')));
  return { ok: true };
});
// calls: { callId } or { teacherId } (latest open call)
stub.set('POST call-accept', (b) => {
  const call = openCall(b);
  Object.assign(call, { status: 'ANSWERED', answeredAt: call.answeredAt || Date.now() });
  return { callId: call.id };
});
// a teacher declining or ending the call; the socket tells the app the call was cancelled
[['call-decline', 'REJECTED'], ['call-end', 'HUNG_UP']].forEach(([name, status]) => stub.set('POST ' + name, (b) => {
  const call = openCall(b);
  endCall(call, status);
  emitTo(call.studentId, 'CancelledCall', { callId: call.id });
  return { callId: call.id, minutes: call.minutes, pathIds: call.pathIds }; // pathIds: the plan paths chosen during the call
}));
stub.set('POST call-interrupt', (b) => { // the teacher's connection dropped; delayDuration seconds to come back
  const call = openCall(b);
  emitTo(call.studentId, 'CallInterrupt', { delayDuration: parseInt(b.delayDuration, 10) || 30 });
  return { callId: call.id };
});
stub.set('POST call-reconnect', (b) => {
  const call = openCall(b);
  emitTo(call.studentId, 'CallReconnect', { callId: call.id });
  return { callId: call.id };
});
stub.set('POST ticket-reply', (b) => { // { ticketId } or { studentId } (latest ticket), content
  const t = need(db.tickets.get(b.ticketId) || [...db.tickets.values()].reverse().find((x) => x.studentId === b.studentId), 'ticket');
  const r = reply({ id: 'support', fullName: 'Support' }, b.content, false);
  t.replies.push(r);
  emitTo(t.studentId, 'ContactUs', Object.assign({ ticketId: t.id }, r));
  return r;
});
stub.set('POST in-app-message', (b) => {
  emitTo(b.studentId, 'InAppMessage', { title: b.title || '', content: b.content || '', image: b.image || '' });
  return { ok: true };
});
stub.set('POST notification', (b) => {
  notify(need(db.students.get(b.studentId), 'student'), b.title || '', b.body || '');
  return { ok: true };
});
// what the next user-device answer asks of the app: { studentId, showRateAppMessage, survey: {title, url}, forceUpdate }
stub.set('POST prompts', (b) => {
  need(db.students.get(b.studentId), 'student').prompts = { showRateAppMessage: bool(b.showRateAppMessage), survey: b.survey,
    forceUpdate: bool(b.forceUpdate) };
  return { ok: true };
});
stub.set('POST accept-upgrade', (b) => {
  need(need(db.students.get(b.studentId), 'student').upgrade, 'request').acceptedAt = nowIso();
  return { ok: true };
});

// ---- seed file (tests only)
// { paymentsPaid, promoCodes: [{code, discountPercent, packageId?}], freeCodes: [{code, minutes}],
//   students: [{fullName, email, phone, userName, password, gender, minutes?, frozenDays?, callProvider?, paymentsPaid?, ...}],
//   balances: [{email | phone | userName, minutes}] (now, or when that e-mail or phone signs up) }

function applySeed(file) {
  const full = path.resolve(file);
  if (!full.startsWith(path.join(__dirname, '..', '..', 'src', 'test') + path.sep)) {
    console.error("--seed must name a file under this project's src/test");
    process.exit(2);
  }
  const seed = JSON.parse(fs.readFileSync(full, 'utf8'));
  db.paymentsPaid = !!seed.paymentsPaid;
  db.promoCodes.push(...arr(seed.promoCodes));
  db.freeCodes.push(...arr(seed.freeCodes));
  arr(seed.students).forEach((f) => {
    const s = createStudent(f);
    if (f.minutes) addPackage(s, { type: 'Free', minutes: f.minutes, name: 'Seed' });
    if (f.frozenDays) s.freezeEndDate = iso(Date.now() + f.frozenDays * DAY);
    if (f.callProvider) s.callProvider = f.callProvider; // what can-make-call names ('tokbox' when unset)
    if (f.paymentsPaid) s.paymentsPaid = true; // this student's payments succeed
  });
  arr(seed.balances).forEach((b) => {
    const s = findStudent(b);
    if (s) addPackage(s, { type: 'Free', minutes: b.minutes, name: 'Seed' });
    else db.grants.push({ email: b.email, phone: b.phone, minutes: b.minutes, type: 'Free', name: 'Seed' });
  });
}

// ---- HTTP

function sendJson(res, status, obj) {
  const body = JSON.stringify(obj);
  res.writeHead(status, { 'Content-Type': 'application/json; charset=utf-8', 'Content-Length': Buffer.byteLength(body) });
  res.end(body);
}
function html(res, title, text) {
  res.writeHead(200, { 'Content-Type': 'text/html; charset=utf-8' });
  res.end('<!doctype html><html><head><meta charset="utf-8"><title>' + title + '</title></head><body><p>' + text + '</p></body></html>');
}

// Pages and files the app opens outside the API: payment and donation pages, web pages, uploads.
function servePage(req, res, p, q) {
  const get = req.method === 'GET';
  if (get && (p.startsWith('pay/') || p === 'donation/ar' || p === 'donation/en')) {
    // No card form: the stub never takes money, so every payment page ends as failed (paid only for a seed's paying student).
    const pay = db.payments.get(p.startsWith('pay/') ? p.slice(4) : q.token);
    const paid = pay && pay.status === 'pending' && (db.paymentsPaid || (db.students.get(pay.sid) || {}).paymentsPaid);
    if (paid) completePayment(p.startsWith('pay/') ? p.slice(4) : q.token);
    else if (pay && pay.status === 'pending') pay.status = 'failed';
    res.writeHead(302, { Location: base(req) + 'transaction-status?status=' + (paid ? 'Succeeded' : 'Failed') });
    res.end();
  } else if (get && p === 'transaction-status') {
    html(res, 'Payment', q.status === 'Succeeded' ? 'Paid' : 'The payment was not completed');
  } else if (get && (p.startsWith('help/') || p.startsWith('invite/') || p === 'terms-student')) {
    html(res, p, 'Stub page: ' + p);
  } else if (get && p.startsWith('static/')) {
    res.writeHead(200, { 'Content-Type': p.endsWith('.png') ? 'image/png' : 'application/octet-stream' });
    res.end(p.endsWith('.png') ? PNG : '');
  } else if (req.method === 'PUT' && p.startsWith('uploads/')) {
    const id = p.slice(8);
    if (q.signature !== crypto.createHmac('sha256', SECRET).update(id).digest('hex')) {
      sendJson(res, 403, { message: 'bad signature' });
      return true;
    }
    const chunks = [];
    req.on('data', (d) => chunks.push(d)).on('end', () => {
      db.uploads.set(id, { type: req.headers['content-type'] || 'application/octet-stream', data: Buffer.concat(chunks) });
      res.writeHead(200);
      res.end();
    });
  } else if (get && p.startsWith('files/') && db.uploads.has(p.slice(6))) {
    const f = db.uploads.get(p.slice(6));
    res.writeHead(200, { 'Content-Type': f.type });
    res.end(f.data);
  } else {
    return false;
  }
  return true;
}

function handle(req, res, p, q, raw) {
  let body;
  try {
    body = raw.length ? JSON.parse(raw) : {};
  } catch (e) {
    return sendJson(res, 400, { statusCode: 400, message: 'bad json' });
  }
  if (!body || typeof body !== 'object') body = {};
  if (p.startsWith('_stub/')) {
    const fn = stub.get(req.method + ' ' + p.slice(6));
    if (!fn) return sendJson(res, 404, { message: 'no such stub endpoint' });
    try {
      return sendJson(res, 200, fn(req.method === 'GET' ? q : body));
    } catch (e) {
      return sendJson(res, e.status || 500, { message: e.message });
    }
  }
  const r = routes.get(req.method + ' ' + p);
  if (!r) return sendJson(res, 404, { statusCode: 404, message: 'no such endpoint' });
  const lang = low(req.headers['accept-language']).startsWith('en') ? 'en' : 'ar';
  const text = (key) => (MSG[key] ? MSG[key][lang === 'en' ? 0 : 1] : key);
  if (!req.headers['x-api-key'] || !req.headers.appname) return sendJson(res, 400, { statusCode: 400, message: text('headers') });
  const c = {
    req, body, query: q, lang,
    ok: (extra, key) => Object.assign({ statusCode: 200, message: text(key === undefined ? 'ok' : key) }, extra),
    fail: (code, key, extra) => Object.assign({ statusCode: code, message: text(key) }, extra),
  };
  if (r.auth !== 'none') {
    const m = /^Bearer\s+(\S+)/i.exec(req.headers.authorization || '');
    const t = m && db.tokens.get(m[1]);
    const s = t && db.students.get(t.sid);
    if (!s || (r.auth === 'user' && t.kind !== 'access')) return sendJson(res, 401, { statusCode: 401, message: text('signIn') });
    Object.assign(c, { token: m[1], tokenKind: t.kind, student: s });
  }
  try {
    return sendJson(res, 200, r.fn(c));
  } catch (e) {
    console.error(e);
    return sendJson(res, 500, { statusCode: 500, message: String(e.message) });
  }
}

const server = http.createServer((req, res) => {
  const url = new URL(req.url, 'http://x');
  const p = url.pathname.replace(/^\/+|\/+$/g, '');
  const q = Object.fromEntries(url.searchParams);
  if (servePage(req, res, p, q)) return;
  const chunks = [];
  req.on('data', (d) => chunks.push(d)).on('end', () => handle(req, res, p, q, Buffer.concat(chunks).toString('utf8')));
});

// socket.io: the app emits "message" {type: "Student", data: <student id>} after connecting
new Server(server).on('connection', (sock) => {
  sock.on('message', (m) => {
    try {
      if (typeof m === 'string') m = JSON.parse(m);
    } catch (e) {
      return;
    }
    const sid = m && m.type === 'Student' && String(m.data);
    if (!sid || !db.students.has(sid)) return;
    if (!sockets.has(sid)) sockets.set(sid, new Set());
    sockets.get(sid).add(sock);
    sock.data.sid = sid;
  });
  sock.on('disconnect', () => {
    const set = sockets.get(sock.data.sid);
    if (set && set.delete(sock) && !set.size) sockets.delete(sock.data.sid);
  });
});

if (SEED) applySeed(SEED);
server.listen(PORT, () => console.log('listening ' + server.address().port));
