'use strict';
/*
 * Stand-in for the backend of the student app: the REST API that API/ApiManager and the
 * API/ApiCalls interfaces talk to, and the socket.io server that socket/SocketClientListener
 * connects to. It exists only so the app can be run and tested here; everything lives in memory
 * and is lost when the process ends.
 *
 *   node stubs/server/server.js --port N [--seed src/test/.../seed.json]
 *
 * prints "listening N" once it accepts connections. Point Constants.BaseURL at
 * "http://HOST:N/" and Constants.SOCKET_URL at "http://HOST:N".
 *
 * Conventions: paths are relative to the root; every call must carry the x-api-key and AppName
 * headers (HTTP 400 otherwise); calls that need a student answer HTTP 401 when the Bearer token
 * is missing or unknown; business errors answer HTTP 200 with statusCode and message in the body.
 *
 * It starts with a handful of teachers, packages, schools, help topics, lookups, countries,
 * languages, ejazat and banners, and no students. Nothing here pays: every payment page and
 * checkout answers unpaid, and there are no promo or free-minutes codes. A test may hand a seed
 * file kept under src/test to set paymentsPaid, add codes, add students or give minutes.
 *
 * What other people do (a teacher going online or busy, answering or ending a call, support
 * answering a ticket, a teacher blocking a student) comes in through the /_stub/... endpoints.
 */
const http = require('http');
const fs = require('fs');
const path = require('path');
const crypto = require('crypto');
const { Server } = require('socket.io');

function arg(name) {
  const i = process.argv.indexOf('--' + name);
  return i > 0 ? process.argv[i + 1] : undefined;
}
const PORT = parseInt(arg('port') || '8080', 10);
const SEED = arg('seed');

// ---------------------------------------------------------------- helpers

const newId = () => crypto.randomBytes(12).toString('hex');
const newToken = () => crypto.randomBytes(24).toString('hex');
const iso = (d) => new Date(d).toISOString().replace(/\.\d{3}Z$/, '.000Z');
const nowIso = () => iso(Date.now());
const DAY = 24 * 3600 * 1000;
const SECRET = crypto.randomBytes(16); // signs the upload URLs
const round2 = (n) => Math.round(n * 100) / 100;
const bool = (v) => v === true || v === 'true';
const low = (s) => (s == null ? '' : String(s).trim().toLowerCase());

function addMonths(date, months) {
  const d = new Date(date);
  d.setUTCMonth(d.getUTCMonth() + months);
  return d;
}

// minutes as "M:SS"
function formatMinutes(m) {
  const total = Math.max(0, Math.round(m * 60));
  return Math.floor(total / 60) + ':' + String(total % 60).padStart(2, '0');
}

function page(list, body, defSize) {
  const size = parseInt(body.pageSize, 10) || defSize || 20;
  const idx = parseInt(body.pageIndex, 10) || 0;
  return list.slice(idx * size, idx * size + size);
}

// Messages follow the Accept-Language header (ar is the default language of the app).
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
  codeWrong: ['The code is wrong or has expired', 'الرمز غير صحيح أو منتهي الصلاحية'],
  verified: ['Already verified', 'تم التحقق من قبل'],
  wrongPassword: ['Wrong password', 'كلمة المرور غير صحيحة'],
  signIn: ['Please sign in again', 'يرجى تسجيل الدخول مرة أخرى'],
  headers: ['Missing x-api-key or AppName header', 'طلب غير صالح'],
  notFound: ['Not found', 'غير موجود'],
  noBalance: ['You have no minutes left', 'ليس لديك رصيد من الدقائق'],
  notEnough: ['Not enough minutes in this package', 'لا توجد دقائق كافية في هذه الباقة'],
  offline: ['The teacher is not available now', 'المعلم غير متاح الآن'],
  busy: ['The teacher is in another call', 'المعلم في مكالمة أخرى'],
  blocked: ['This teacher is not available to you', 'هذا المعلم غير متاح لك'],
  frozen: ['Your account is frozen', 'حسابك مجمد'],
  notFrozen: ['Your account is not frozen', 'حسابك غير مجمد'],
  noPackage: ['You have no active package', 'ليس لديك باقة فعالة'],
  noTeacher: ['No teacher is available now', 'لا يوجد معلم متاح الآن'],
  promoWrong: ['This promo code is not valid', 'كود الخصم غير صالح'],
  freeWrong: ['This code is not valid', 'هذا الكود غير صالح'],
  unpaid: ['The payment was not completed', 'لم تكتمل عملية الدفع'],
  slotTaken: ['This slot is already reserved', 'هذا الموعد محجوز'],
  notTime: ['The session has not started yet or is over', 'لم يبدأ موعد الجلسة بعد أو انتهى'],
  notYours: ['Not allowed', 'غير مسموح'],
  selfTransfer: ['You cannot transfer to yourself', 'لا يمكنك التحويل لنفسك'],
  notRegistered: ['Not registered yet; the minutes wait for the sign-up', 'غير مسجل بعد، ستصله الدقائق عند التسجيل'],
  thanks: ['Thank you for your rating', 'شكراً لتقييمك'],
  switched: ['Your program was changed', 'تم تغيير البرنامج'],
};

// ---------------------------------------------------------------- seed data shipped with the stub

const COUNTRIES = [['EG', 'Egypt', 'مصر'], ['SA', 'Saudi Arabia', 'السعودية'], ['JO', 'Jordan', 'الأردن'],
  ['MA', 'Morocco', 'المغرب'], ['SD', 'Sudan', 'السودان']];
const LANGUAGES = [['ar', 'Arabic', 'العربية'], ['en', 'English', 'الإنجليزية'], ['fr', 'French', 'الفرنسية'],
  ['ur', 'Urdu', 'الأردية']];
const EJAZAT = ['Hafs an Asim', 'Warsh an Nafi', 'Qalun an Nafi', 'The ten readings'];

const TEACHERS = [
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
const PAYMENT_METHODS = ['card', 'stcPay', 'paypal'];

const SCHOOLS = [
  ['s1', 'Al Noor School', 'primary'], ['s2', 'Al Huda School', 'primary'], ['s3', 'Dar Al Quran', 'middle'],
  ['s4', 'Al Furqan School', 'middle'], ['s5', 'Al Iman Secondary', 'secondary'], ['s6', 'Al Bayan Institute', 'secondary'],
  ['s0', 'Other', '', true],
];

const HELP = [['How to call a teacher', 'help/1'], ['How to buy a package', 'help/2'],
  ['How to add a dependent', 'help/3'], ['How to reserve a session', 'help/4']];

// rating reasons per star level (lookups) and teacher rating categories
const LOOKUPS = [
  ['l1', '1', 'Poor connection', 'ضعف الاتصال'], ['l2', '1', 'Teacher was late', 'تأخر المعلم'],
  ['l3', '2', 'Too fast', 'سريع جداً'], ['l4', '3', 'Could be clearer', 'يحتاج إلى وضوح أكثر'],
  ['l5', '4', 'Helpful', 'مفيد'], ['l6', '5', 'Excellent teaching', 'تعليم ممتاز'], ['l7', '5', 'Very patient', 'صبور جداً'],
];
const CATEGORIES = [['c1', 'Tajweed', 'التجويد'], ['c2', 'Memorization', 'الحفظ'], ['c3', 'Children', 'الأطفال'],
  ['c4', 'Beginners', 'المبتدئون']];

// ayah count of each surah, for the plan path items
const AYAHS = [7, 286, 200, 176, 120, 165, 206, 75, 129, 109, 123, 111, 43, 52, 99, 128, 111, 110, 98, 135, 112, 78, 118, 64, 77,
  227, 93, 88, 69, 60, 34, 30, 73, 54, 45, 83, 182, 88, 75, 85, 54, 53, 89, 59, 37, 35, 38, 29, 18, 45, 60, 49, 62, 55, 78, 96,
  29, 22, 24, 13, 14, 11, 11, 18, 12, 12, 30, 52, 52, 44, 28, 28, 20, 56, 40, 31, 50, 40, 46, 42, 29, 19, 36, 25, 22, 17, 19,
  26, 30, 20, 15, 21, 11, 8, 8, 19, 5, 8, 8, 11, 11, 8, 3, 9, 5, 4, 7, 3, 6, 3, 5, 4, 5, 6];

const PNG = Buffer.from('iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNk+M9QDwADhgGAWjR9awAAAABJRU5ErkJggg==', 'base64');

// ---------------------------------------------------------------- state

const db = {
  students: new Map(), // id -> student (dependents too)
  tokens: new Map(), // token -> { sid, kind: 'access' | 'reset' | 'resetOk' }
  codes: [], // { target, code, createdAt }
  teachers: new Map(),
  slots: new Map(), // id -> { id, teacherId, from, to, studentId }
  calls: new Map(),
  reviews: [],
  payments: new Map(), // paymentTransactionId -> { sid, kind, ... }
  tickets: new Map(),
  uploads: new Map(),
  joinUs: [],
  grants: [], // minutes waiting for an account: { email|phone, minutes, from }
  paymentsPaid: false,
  promoCodes: [], // { code, discountPercent, packageId? }
  freeCodes: [], // { code, minutes, used? }
};

for (const t of TEACHERS) {
  db.teachers.set(t.id, Object.assign({}, t, { connstatus: 'offline', blocked: new Set(), categories: new Set() }));
}

// Slots of each teacher's weekly schedule (two 30-minute slots a day) for the next two weeks.
(function makeSlots() {
  const start = new Date();
  start.setUTCHours(0, 0, 0, 0);
  for (let d = 0; d < 14; d++) {
    for (const t of TEACHERS) {
      for (const h of t.hours) {
        const from = start.getTime() + d * DAY + h * 3600 * 1000;
        addSlot(t.id, from, 30);
      }
    }
  }
})();

function addSlot(teacherId, from, minutes) {
  const id = 'slot-' + teacherId + '-' + from;
  db.slots.set(id, { id, teacherId, from: iso(from), to: iso(from + minutes * 60000), studentId: '' });
  return db.slots.get(id);
}

// ---------------------------------------------------------------- seed file (tests only)

function applySeed(file) {
  const full = path.resolve(file);
  if (!full.split(path.sep).join('/').includes('/src/test/')) {
    console.error('--seed must name a file under src/test');
    process.exit(2);
  }
  const seed = JSON.parse(fs.readFileSync(full, 'utf8'));
  if (seed.paymentsPaid !== undefined) db.paymentsPaid = !!seed.paymentsPaid;
  (seed.promoCodes || []).forEach((c) => db.promoCodes.push(c));
  (seed.freeCodes || []).forEach((c) => db.freeCodes.push(c));
  (seed.students || []).forEach((s) => {
    const st = createStudent(s);
    if (s.minutes) addPackage(st, { type: 'Free', minutes: s.minutes, name: 'Seed' });
    if (s.frozenDays) st.freezeEndDate = iso(Date.now() + s.frozenDays * DAY);
  });
  // { email|phone|userName, minutes }: given now, or when that account signs up
  (seed.balances || []).forEach((b) => {
    const st = findStudent(b);
    if (st) addPackage(st, { type: 'Free', minutes: b.minutes, name: 'Seed' });
    else db.grants.push({ email: b.email, phone: b.phone, minutes: b.minutes, type: 'Free' });
  });
}

// ---------------------------------------------------------------- students and their packages

function createStudent(f) {
  const s = {
    id: f.id || newId(), fullName: f.fullName || '', userName: f.userName || f.username || '',
    email: f.email || '', phone: f.phone || '', gender: f.gender || 'male', password: f.password || '',
    avatarurl: f.avatarUrl || f.avatarurl || '', country: f.country || 'SA', city: '', address: '',
    currency: f.currency || 'SAR', parent: f.parent || '', dependentManager: false,
    mailActivated: !!f.mailActivated, mobileActivated: !!f.mobileActivated, rate: 5,
    enableVoiceRecording: true, enableVideoRecording: false, profession: '', certificate: '',
    providerType: f.providerType || '', providerUserId: f.providerUserId || '',
    createdAt: nowIso(), invitationCode: crypto.randomBytes(3).toString('hex').toUpperCase(),
    invitedBy: '', packages: [], favs: [], subs: new Set(), devices: [], notifications: [],
    plans: [], callPreference: { teacherResponseType: 'end-of-session', readingType: 'tajweed', type: 'normal' },
    lastNormalCallPreference: { normalPaths: [], readingType: 'tajweed', planPaths: [] },
    studentPreferance: null, freezeEndDate: '', pendingReview: null, sessions: [], donations: [],
    renewals: [], packageLogs: [], upgradeRequest: null, educationData: null,
  };
  if (f.invitingCode) {
    const inviter = [...db.students.values()].find((x) => x.invitationCode === f.invitingCode || x.id === f.invitingCode);
    if (inviter) s.invitedBy = inviter.id;
  }
  db.students.set(s.id, s);
  db.grants = db.grants.filter((g) => {
    if ((g.email && low(g.email) === low(s.email)) || (g.phone && g.phone === s.phone)) {
      addPackage(s, { type: g.type, minutes: g.minutes, name: g.name || 'Transferred' });
      return false;
    }
    return true;
  });
  return s;
}

function findStudent(q) {
  for (const s of db.students.values()) {
    if (q.id && s.id === q.id) return s;
    if (q.email && low(s.email) === low(q.email)) return s;
    if (q.phone && s.phone && s.phone === q.phone) return s;
    if ((q.userName || q.username) && low(s.userName) === low(q.userName || q.username)) return s;
  }
  return null;
}

function pub(s) {
  return {
    id: s.id, fullName: s.fullName, userName: s.userName, email: s.email, phone: s.phone, gender: s.gender,
    avatarurl: s.avatarurl, country: s.country, city: s.city, address: s.address, currency: s.currency,
    parent: s.parent, dependentManager: s.dependentManager, mailActivated: s.mailActivated,
    mobileActivated: s.mobileActivated, rate: s.rate, assignmentValue: 0,
    enableVoiceRecording: s.enableVoiceRecording, enableVideoRecording: s.enableVideoRecording,
    showPackagesBalance: true, profession: s.profession, certificate: s.certificate,
  };
}

function addPackage(s, o) {
  const cat = o.packageId ? PACKAGES.find((p) => p.id === o.packageId) : null;
  const minutes = cat ? cat.balanceMinutes : Number(o.minutes) || 0;
  const months = cat ? cat.durationMonths : 12;
  const p = {
    id: newId(), packageName: cat ? cat.name : (o.name || o.type), packageId: cat ? cat.id : '',
    consumedMinutes: 0, balanceMinutes: minutes, packageMinutes: minutes, status: 'current',
    purchasedAt: nowIso(), paidAmount: o.paidAmount || 0, paymentId: o.paymentId || '',
    packagePrice: cat ? cat.price : 0, promoCode: o.promoCode || '', promoDiscountPercent: o.promoDiscountPercent || 0,
    type: o.type || 'Paid', expiredAt: iso(addMonths(Date.now(), months)), currency: 'SAR',
    subPrice: cat ? round2(cat.price * (1 - cat.discountPercent / 100)) : 0, durationMonths: months,
    vatPercentage: cat ? cat.vatPercentage : 0, discountPercent: cat ? cat.discountPercent : 0,
    isUnlimited: cat ? cat.isUnlimited : false, showToggel: o.type === 'Paid', isRenewable: !!o.isRenewable,
    isFreezed: false, from: o.from || '',
  };
  s.packages.unshift(p);
  return p;
}

const remainingOf = (p) => Math.max(0, p.balanceMinutes - p.consumedMinutes);
const isFrozen = (s) => !!s.freezeEndDate && Date.parse(s.freezeEndDate) > Date.now();
const activePackages = (s) => s.packages.filter((p) => Date.parse(p.expiredAt) > Date.now() && (p.isUnlimited || remainingOf(p) > 0));

function remaining(s) {
  if (activePackages(s).some((p) => p.isUnlimited)) return 24 * 60;
  return round2(activePackages(s).reduce((a, p) => a + remainingOf(p), 0));
}

function duration(s) {
  const active = activePackages(s);
  const rem = remaining(s);
  const total = round2(active.reduce((a, p) => a + p.balanceMinutes, 0)) || rem;
  return {
    statusCode: 200, message: '', remainingMinitues: rem, totalMinitues: total,
    remainingFormateMinitues: formatMinutes(rem), totalFormateMinitues: formatMinutes(total),
    consumedFormateMinitues: formatMinutes(total - rem), freezeMessage: isFrozen(s) ? 'frozen' : '',
    freezeEndDate: isFrozen(s) ? s.freezeEndDate : '', isFreezed: isFrozen(s),
  };
}

// Takes minutes from the packages that expire first; returns the minutes really taken.
function consume(s, minutes, log) {
  let left = minutes;
  const active = activePackages(s).sort((a, b) => Date.parse(a.expiredAt) - Date.parse(b.expiredAt));
  for (const p of active) {
    if (left <= 0) break;
    const take = p.isUnlimited ? left : Math.min(left, remainingOf(p));
    p.consumedMinutes = round2(p.consumedMinutes + take);
    s.packageLogs.unshift(Object.assign({ id: newId(), packageId: p.id, minutes: take, createdAt: nowIso() }, log));
    left -= take;
  }
  return minutes - left;
}

// Takes minutes from one package (transfers, dependents) or answers an error key.
function takeFrom(s, packageId, minutes, log) {
  const p = s.packages.find((x) => x.id === packageId);
  if (!p || p.isUnlimited || Date.parse(p.expiredAt) <= Date.now()) return 'noPackage';
  if (!(minutes > 0) || remainingOf(p) + 1e-9 < minutes) return 'notEnough';
  p.consumedMinutes = round2(p.consumedMinutes + minutes);
  s.packageLogs.unshift(Object.assign({ id: newId(), packageId: p.id, minutes, createdAt: nowIso() }, log));
  return null;
}

function notify(s, title, body) {
  s.notifications.unshift({ id: newId(), title, body, createdAt: nowIso(), isRead: false });
}

// ---------------------------------------------------------------- teachers

function teacherJson(t, s, lang) {
  const name = (list, code) => (list.find((x) => x[0] === code) || [code, code, code])[lang === 'en' ? 1 : 2];
  const nextSlot = [...db.slots.values()].filter((x) => x.teacherId === t.id && !x.studentId && Date.parse(x.from) > Date.now())
    .sort((a, b) => Date.parse(a.from) - Date.parse(b.from))[0];
  return {
    id: t.id, fullName: t.fullName, userName: t.id, gender: t.gender, avatarurl: '', country: t.country,
    connstatus: t.connstatus, logged_in: t.connstatus !== 'offline', sinchId: t.id,
    fav: !!s && s.favs.includes(t.id), notified: !!s && s.subs.has(t.id),
    totalRate: ratingOf(t), rate: ratingOf(t), nearestSlotTime: nextSlot ? nextSlot.from : '',
    teacherPreferenceLabel: '', videoUrl: '', brief: t.fullName + ' teaches Quran recitation and tajweed.',
    ejaza: t.ejazat.map((i) => EJAZAT[i]).join(',&,'), certificates: '',
    languages: t.langs.map((c) => name(LANGUAGES, c)).join(',&,'),
  };
}

function ratingOf(t) {
  const r = db.reviews.filter((x) => x.teacherId === t.id);
  return r.length ? round2((t.rate * 5 + r.reduce((a, x) => a + x.rate, 0)) / (5 + r.length)) : t.rate;
}

function visibleTeachers(s) {
  return [...db.teachers.values()].filter((t) => !t.blocked.has(s.id));
}

// ---------------------------------------------------------------- socket.io

const sockets = new Map(); // studentId -> Set(socket)
let io = null;

function emitTo(sid, type, message) {
  for (const sock of sockets.get(sid) || []) sock.emit('message', { type, message });
}

function setTeacherStatus(t, status) {
  const wasOffline = t.connstatus === 'offline';
  t.connstatus = status;
  for (const sid of sockets.keys()) {
    const s = db.students.get(sid);
    if (s && !t.blocked.has(sid)) emitTo(sid, 'TeacherStatus', JSON.stringify(teacherJson(t, s, 'ar')));
  }
  if (wasOffline && status === 'online') {
    for (const s of db.students.values()) {
      if (s.subs.has(t.id)) notify(s, t.fullName, t.fullName + ' is online now');
    }
  }
}

// ---------------------------------------------------------------- calls

function callLog(c) {
  return { cid: c.id, callSessionId: c.sessionId, tid: c.teacherId, tname: c.teacherName, tavatarurl: '' };
}

function canCall(s, t) {
  if (!t) return 'notFound';
  if (t.blocked.has(s.id)) return 'blocked';
  if (t.connstatus === 'busy') return 'busy';
  if (t.connstatus !== 'online') return 'offline';
  if (remaining(s) <= 0) return 'noBalance';
  return null;
}

function startCall(s, t, callType, slotId) {
  const c = {
    id: newId(), sessionId: 'session-' + newId(), studentId: s.id, teacherId: t.id, teacherName: t.fullName,
    callType: callType || 'Voice', status: 'CREATED', createdAt: Date.now(), answeredAt: 0, endedAt: 0,
    minutes: 0, slotId: slotId || '', pathIds: [],
  };
  db.calls.set(c.id, c);
  setTeacherStatus(t, 'busy');
  return {
    statusCode: 200, message: '', enableCallLogs: false, call: callLog(c), studentDurations: duration(s),
    maxCallDuration: Math.min(60, Math.ceil(remaining(s))), delayTimeAfterEndingCall: 5, ringingDuration: 30,
    callApiKey: 'stub-api-key', studentSessionToken: 'token-' + newId(), student: pub(s), teacher: teacherJson(t, s, 'ar'),
  };
}

// Ends a call once. The answered time, rounded up to whole minutes, is taken from the balance.
function endCall(c, status) {
  if (c.endedAt) return;
  c.endedAt = Date.now();
  c.status = status;
  const s = db.students.get(c.studentId);
  const t = db.teachers.get(c.teacherId);
  if (t && t.connstatus === 'busy') setTeacherStatus(t, 'online');
  const answered = c.answeredAt || (status === 'HUNG_UP' ? c.createdAt : 0);
  if (!s || !answered) return;
  const seconds = (c.endedAt - answered) / 1000;
  c.minutes = seconds > 0 ? Math.ceil(seconds / 60) : 0;
  if (c.minutes > 0) {
    c.minutes = consume(s, c.minutes, { callId: c.id, teacherName: c.teacherName, type: 'call' });
  }
  s.sessions.unshift({
    id: c.id, assignmentValue: 0, records: [],
    call: Object.assign(callLog(c), { callType: c.callType, status: c.status, createdAt: iso(c.createdAt),
      duration: Math.round(seconds), minutes: c.minutes }),
  });
  s.pendingReview = callLog(c);
}

// ---------------------------------------------------------------- payments (always unpaid unless a seed says paid)

function payPage(req, s, kind, total, extra) {
  const tx = newId();
  db.payments.set(tx, Object.assign({ sid: s.id, kind, total, status: 'pending' }, extra));
  const base = 'http://' + req.headers.host + '/';
  const res = { statusCode: 200, message: '', paymentTransactionId: tx, total, currency: 'SAR', referenceId: 'ref-' + tx };
  if (db.paymentsPaid) {
    completePayment(tx);
    return Object.assign(res, { tranRef: 'tran-' + tx });
  }
  if (extra.paymentMethod) {
    return Object.assign(res, { paymentInfo: { paytabs: { profileId: '0', serverKey: 'stub', clientKey: 'stub', merchantCountryCode: 'SA' } } });
  }
  return Object.assign(res, { paymentUrl: base + 'pay/' + tx });
}

function completePayment(tx) {
  const p = db.payments.get(tx);
  if (!p || p.status !== 'pending') return;
  p.status = 'paid';
  const s = db.students.get(p.sid);
  if (!s) return;
  if (p.kind === 'package') {
    addPackage(s, { packageId: p.packageId, type: 'Paid', paidAmount: p.total, paymentId: tx,
      isRenewable: p.isRenewable, promoCode: p.promoCode, promoDiscountPercent: p.discount });
  } else {
    s.donations.unshift({ id: tx, createdAt: nowIso(), paidAmount: p.total, beneficiaries: [], benefitPercentage: 0,
      status: 'new', hours: p.hours });
    if (p.isRenewable) {
      s.renewals.push({ date: nowIso(), nextRenewalDate: iso(addMonths(Date.now(), 1)), renewalType: 'monthly',
        donatedHours: Number(p.hours) || 0, donationAmount: p.total, paymentTransactionId: tx });
    }
  }
}

// ---------------------------------------------------------------- routes

const routes = new Map();
// auth: 'none' (no token), 'user' (access token), 'any' (access or reset token)
function route(verb, p, auth, fn) {
  routes.set(verb + ' ' + p, { auth, fn });
}

function loginReply(s, isNew) {
  const token = newToken();
  db.tokens.set(token, { sid: s.id, kind: 'access' });
  return {
    statusCode: 200, message: '', student: pub(s), accessToken: token, isDependentManager: s.dependentManager,
    isEmailValidate: s.mailActivated, isPhoneValidate: s.mobileActivated, isNewUser: !!isNew, freeMinutes: 0,
  };
}

// accounts ---------------------------------------------------------

route('POST', 'student-check-phone', 'none', (c) => {
  if (!c.body.phone) return c.fail(406, 'missing');
  if (findStudent({ phone: c.body.phone })) return c.fail(406, 'phoneUsed');
  return c.ok();
});

function signUp(c) {
  const b = c.body;
  if (!b.fullName || !b.phone || !b.password || !b.email) return c.fail(406, 'missing');
  if (findStudent({ phone: b.phone })) return c.fail(406, 'phoneUsed');
  if (findStudent({ email: b.email })) return c.fail(406, 'emailUsed');
  return loginReply(createStudent(b), true);
}
route('POST', 'student-sign-up', 'none', signUp);

route('POST', 'student-sign-in', 'none', (c) => {
  const b = c.body;
  const s = b.email ? findStudent({ email: b.email }) : b.username ? findStudent({ userName: b.username }) : null;
  if (!s || s.password !== b.password) return c.fail(404, 'badLogin');
  return loginReply(s, false);
});

route('PATCH', 'student-social-sign-in', 'none', (c) => {
  const b = c.body;
  if (!b.providerUserId || !b.providerType) return c.fail(406, 'missing');
  let s = [...db.students.values()].find((x) => x.providerType === b.providerType && x.providerUserId === b.providerUserId);
  if (!s && b.email) s = findStudent({ email: b.email });
  if (!s) return c.fail(404, 'completeData', { isNewUser: true });
  s.providerType = b.providerType;
  s.providerUserId = b.providerUserId;
  return loginReply(s, false);
});

function completeSocial(c) {
  const b = c.body;
  if (!b.fullName || !b.phone || !b.email) return c.fail(406, 'missing');
  if (findStudent({ email: b.email }) || findStudent({ phone: b.phone })) return c.fail(401, 'emailUsed');
  const s = createStudent(Object.assign({}, b, { userName: b.username, mailActivated: bool(b.isAuthEmail) }));
  return loginReply(s, true);
}
route('PATCH', 'student-complete-social-sign-in', 'none', completeSocial);

function sendCode(target) {
  const code = String(crypto.randomInt(1000, 10000));
  db.codes.push({ target, code, createdAt: Date.now() });
  return code;
}

route('POST', 'student-send-verification-code', 'any', (c) => {
  const target = c.body.email || c.body.phone;
  if (!target) return c.fail(406, 'missing');
  const s = c.body.email ? findStudent({ email: target }) : findStudent({ phone: target });
  if (!s) return c.fail(404, 'noAccount');
  if (c.body.email ? s.mailActivated : s.mobileActivated) return c.fail(304, 'verified');
  sendCode(target);
  return c.ok('codeSent');
});

route('POST', 'send-reset-password-code', 'none', (c) => {
  const target = c.body.email || c.body.phone;
  const s = c.body.email ? findStudent({ email: target }) : findStudent({ phone: target });
  if (!s) return c.fail(404, 'noAccount');
  sendCode(target);
  const token = newToken();
  db.tokens.set(token, { sid: s.id, kind: 'reset' });
  return c.ok('codeSent', { accessToken: token });
});

route('POST', 'validate-code-v2', 'any', (c) => {
  const target = c.body.email || c.body.phone;
  const hit = db.codes.find((x) => x.target === target && x.code === String(c.body.code) && Date.now() - x.createdAt < 10 * 60000);
  if (!hit) return c.fail(404, 'codeWrong');
  db.codes = db.codes.filter((x) => x !== hit);
  const s = c.student;
  if (c.tokenKind === 'reset') {
    db.tokens.delete(c.token);
    const token = newToken();
    db.tokens.set(token, { sid: s.id, kind: 'resetOk' });
    return c.ok('ok', { accessToken: token });
  }
  if (c.body.email && low(c.body.email) === low(s.email)) s.mailActivated = true;
  if (c.body.phone && c.body.phone === s.phone) s.mobileActivated = true;
  return c.ok('ok', { accessToken: c.token, student: pub(s) });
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
  (sockets.get(c.student.id) || new Set()).forEach((sock) => sock.disconnect(true));
  return c.ok();
});

route('POST', 'delete-account', 'user', (c) => {
  const s = c.student;
  if (s.password && s.password !== c.body.password) return c.fail(406, 'wrongPassword');
  for (const [tok, v] of db.tokens) if (v.sid === s.id) db.tokens.delete(tok);
  db.students.delete(s.id);
  return c.ok();
});

route('GET', 'tegan-regions', 'none', (c) => c.ok('ok', { action: '', data: ['Riyadh', 'Makkah', 'Cairo', 'Amman'] }));
route('POST', 'student-join-us', 'none', (c) => {
  db.joinUs.push(c.body);
  return c.ok();
});

// profile, preferences, devices --------------------------------------

route('GET', 'get-student-profile', 'user', (c) => c.ok('ok', { student: pub(c.student), studentCallPreference: c.student.callPreference }));

route('PATCH', 'update-student', 'user', (c) => {
  const s = c.student;
  for (const k of ['fullName', 'gender', 'country', 'city', 'address', 'profession', 'certificate', 'currency']) {
    if (c.body[k] !== undefined) s[k] = c.body[k];
  }
  if (c.body.avatarUrl !== undefined) s.avatarurl = c.body.avatarUrl;
  if (c.body.email && low(c.body.email) !== low(s.email)) {
    if (findStudent({ email: c.body.email })) return c.fail(406, 'emailUsed');
    s.email = c.body.email;
    s.mailActivated = false;
  }
  if (c.body.phone && c.body.phone !== s.phone) {
    if (findStudent({ phone: c.body.phone })) return c.fail(406, 'phoneUsed');
    s.phone = c.body.phone;
    s.mobileActivated = false;
  }
  return c.ok('ok', { student: pub(s), accessToken: c.token });
});

route('POST', 'student-set-call-setting', 'user', (c) => {
  if (c.body.enableVoiceRecording !== undefined) c.student.enableVoiceRecording = bool(c.body.enableVoiceRecording);
  if (c.body.enableVideoRecording !== undefined) c.student.enableVideoRecording = bool(c.body.enableVideoRecording);
  return c.ok('ok', { student: pub(c.student) });
});

route('POST', 'determine-education-level', 'user', (c) => {
  c.student.educationData = c.body;
  return c.ok();
});

route('POST', 'add-student-preferance', 'user', (c) => {
  c.student.studentPreferance = c.body;
  return c.ok();
});
route('GET', 'get-student-preferance', 'user', (c) => c.ok('ok', { studentPreferance: c.student.studentPreferance }));

route('POST', 'user-device', 'user', (c) => {
  const s = c.student;
  s.devices = s.devices.filter((d) => d.notificationToken !== c.body.notificationToken);
  s.devices.push(Object.assign({ updatedAt: nowIso() }, c.body));
  if (c.body.currency) s.currency = c.body.currency;
  return c.ok('ok', { unreadnotification: s.notifications.filter((n) => !n.isRead).length, showRateAppMessage: false,
    showSurvey: false, survey: null, forceUpdate: false });
});

route('GET', 'get-student-rate', 'user', (c) => c.ok('ok', { studentRate: c.student.rate }));

route('GET', 'get-request-status', 'user', (c) => {
  const r = c.student.upgradeRequest;
  return c.ok('ok', { upgradeAcceptanceDate: r ? r.acceptedAt || null : null, requestToUpgradeType: r ? r.type : null });
});
route('POST', 'upgrade-to-student', 'user', (c) => {
  c.student.upgradeRequest = { type: c.body.type || (c.student.parent ? 'ToStudent' : 'ToDependentManager'), acceptedAt: null };
  return c.ok();
});

route('POST', 'switch-account', 'user', (c) => (c.body.id && c.body.id !== c.student.id ? c.fail(403, 'notYours') : c.ok()));

// notifications -------------------------------------------------------

route('POST', 'get-notifications', 'user', (c) => {
  const items = page(c.student.notifications, c.body);
  const unread = c.student.notifications.filter((n) => !n.isRead).length;
  c.student.notifications.forEach((n) => { n.isRead = true; });
  return c.ok('ok', { items, unreadCount: unread });
});
route('POST', 'delete-notifications', 'user', (c) => {
  const ids = c.body.ids || (c.body.id ? [c.body.id] : null);
  c.student.notifications = ids ? c.student.notifications.filter((n) => !ids.includes(n.id)) : [];
  return c.ok();
});

// teachers --------------------------------------------------------------

route('POST', 'teachers-query', 'user', (c) => {
  const b = c.body;
  const list = (v) => (Array.isArray(v) ? v : v ? [v] : []);
  const statuses = list(b.statuses || b.status);
  const countries = list(b.countries || b.nationalities);
  const langs = list(b.languages);
  const ejazat = list(b.ejazat || b.ejaza);
  const text = low(b.name || b.search || b.searchKey);
  let items = visibleTeachers(c.student).filter((t) => (!statuses.length || statuses.includes(t.connstatus))
    && (!countries.length || countries.includes(t.country))
    && (!langs.length || t.langs.some((x) => langs.includes(x)))
    && (!ejazat.length || t.ejazat.some((i) => ejazat.includes(EJAZAT[i])))
    && (!b.gender || t.gender === b.gender)
    && (!text || low(t.fullName).includes(text)));
  const order = { online: 0, busy: 1, offline: 2 };
  items = items.sort((a, z) => order[a.connstatus] - order[z.connstatus]).map((t) => teacherJson(t, c.student, c.lang));
  return c.ok('ok', { items: b.pageIndex !== undefined ? page(items, b) : items });
});

const favList = (c) => c.student.favs.map((id) => db.teachers.get(id)).filter((t) => t && !t.blocked.has(c.student.id))
  .map((t) => teacherJson(t, c.student, c.lang));
const subList = (c) => visibleTeachers(c.student).filter((t) => c.student.subs.has(t.id)).map((t) => teacherJson(t, c.student, c.lang));
route('GET', 'get-favorite-teachers', 'user', (c) => c.ok('ok', { items: favList(c) }));
route('GET', 'get-subscrib-teachers', 'user', (c) => c.ok('ok', { items: subList(c) }));

route('POST', 'add-teacher-to-favorites', 'user', (c) => {
  if (!db.teachers.has(c.body.teacherId)) return c.fail(404, 'notFound');
  if (!c.student.favs.includes(c.body.teacherId)) c.student.favs.push(c.body.teacherId);
  return c.ok();
});
route('POST', 'delete-teacher-from-favorites', 'user', (c) => {
  c.student.favs = c.student.favs.filter((id) => id !== c.body.teacherId);
  return c.ok();
});
route('POST', 'order-favorite-teachers', 'user', (c) => {
  const favs = c.student.favs.filter((id) => id !== c.body.teacherId);
  if (favs.length === c.student.favs.length) return c.fail(404, 'notFound');
  favs.splice(Math.max(0, Math.min(favs.length, parseInt(c.body.index, 10) || 0)), 0, c.body.teacherId);
  c.student.favs = favs;
  return c.ok('ok', { items: favList(c) });
});
route('POST', 'subscribe-teacher', 'user', (c) => {
  if (!db.teachers.has(c.body.teacherId)) return c.fail(404, 'notFound');
  if (bool(c.body.isSubscribed)) c.student.subs.add(c.body.teacherId);
  else c.student.subs.delete(c.body.teacherId);
  return c.ok();
});
route('POST', 'reporting-teacher', 'user', (c) => (db.teachers.has(c.body.teacherId) ? c.ok() : c.fail(404, 'notFound')));

route('POST', 'get-teacher-schedule', 'user', (c) => {
  const from = c.body.from ? Date.parse(c.body.from) : Date.now();
  const to = c.body.to ? Date.parse(c.body.to) : from + 7 * DAY;
  const items = [...db.slots.values()].filter((x) => x.teacherId === c.body.teacherId && Date.parse(x.to) > from && Date.parse(x.from) < to)
    .sort((a, b) => Date.parse(a.from) - Date.parse(b.from)).map((x) => slotJson(x));
  return c.ok('ok', { items, reservedSlots: items });
});

route('POST', 'students-reviews', 'user', (c) => {
  const items = db.reviews.filter((r) => r.teacherId === c.body.teacherId).map((r) => {
    const s = db.students.get(r.studentId);
    return { student: { id: r.studentId, fullName: s ? s.fullName : '', avatarurl: s ? s.avatarurl : '' },
      comment: r.comment, date: r.createdAt, rate: String(r.rate) };
  });
  return c.ok('ok', { items: page(items, c.body) });
});

route('POST', 'query-ejaza', 'user', (c) => c.ok('ok', { items: EJAZAT }));
route('GET', 'get-country-language-lists', 'user', (c) => {
  const map = (l) => l.map((x) => ({ code: x[0], name: c.lang === 'en' ? x[1] : x[2] }));
  return c.ok('ok', { countries: map(COUNTRIES), languages: map(LANGUAGES) });
});

const categories = (c) => CATEGORIES.map((x) => ({ id: x[0], value: c.lang === 'en' ? x[1] : x[2] }));
route('POST', 'get-teacher-rating-categories', 'user', (c) => c.ok('ok', { teacherCategories: categories(c) }));
route('GET', 'get-teacher-categories', 'user', (c) => c.ok('ok', { teacherCategories: categories(c) }));
route('POST', 'add-teacher-categories', 'user', (c) => {
  const t = db.teachers.get(c.body.teacherId);
  if (!t) return c.fail(404, 'notFound');
  (c.body.categories || []).forEach((id) => t.categories.add(id));
  return c.ok('thanks');
});

route('POST', 'lookups', 'user', (c) => c.ok('ok', {
  items: LOOKUPS.map((x) => ({ id: x[0], level: x[1], name: c.lang === 'en' ? x[2] : x[3], selected: false })),
}));

route('POST', 'add-teacher-review', 'user', (c) => {
  const t = db.teachers.get(c.body.teacherId);
  if (!t) return c.fail(404, 'notFound');
  const rate = Math.max(1, Math.min(5, parseFloat(c.body.rate) || 5));
  db.reviews.push({ teacherId: t.id, studentId: c.student.id, rate, comment: c.body.comment || '',
    reasons: c.body.reasons || [], callId: c.body.callId || '', createdAt: nowIso() });
  if (c.student.pendingReview && (!c.body.callId || c.student.pendingReview.cid === c.body.callId)) c.student.pendingReview = null;
  return c.ok('thanks', { shouldDisplayMessage: false, messageTitle: '', messageBody: '', messageType: '' });
});

route('GET', 'get-pending-call-review', 'user', (c) => c.ok('ok', { call: c.student.pendingReview }));

// calls -------------------------------------------------------------------

route('POST', 'can-make-call', 'user', (c) => {
  const err = canCall(c.student, db.teachers.get(c.body.teacherId));
  if (err) return c.ok(err, { canJoinCall: null, callProviderType: 'tokbox' });
  return c.ok('ok', { canJoinCall: true, callProviderType: 'tokbox' });
});

route('GET', 'fetch-online-teacher', 'user', (c) => {
  if (isFrozen(c.student) && !bool(c.query.unfreezeAccount)) return c.fail(417, 'frozen');
  if (bool(c.query.unfreezeAccount)) c.student.freezeEndDate = '';
  const online = visibleTeachers(c.student).filter((t) => t.connstatus === 'online');
  if (!online.length) return c.fail(404, 'noTeacher');
  return c.ok('ok', { items: teacherJson(online[crypto.randomInt(online.length)], c.student, c.lang) });
});

function createCall(c, slotId) {
  const s = c.student;
  const t = db.teachers.get(c.body.teacherId);
  if (isFrozen(s)) {
    if (!bool(c.body.unfreezeAccount)) return c.fail(417, 'frozen');
    s.freezeEndDate = '';
  }
  const err = canCall(s, t);
  if (err === 'noBalance') {
    return c.ok('noBalance', { call: { cid: '', callSessionId: '', tid: t.id, tname: t.fullName, tavatarurl: '' },
      studentDurations: duration(s), student: pub(s), teacher: teacherJson(t, s, c.lang) });
  }
  if (err) return c.fail(404, err);
  return startCall(s, t, c.body.callType, slotId);
}
route('POST', 'create-call-log', 'user', (c) => createCall(c));

route('POST', 'update-call-log', 'user', (c) => {
  const call = db.calls.get(c.body.callId);
  if (!call || call.studentId !== c.student.id) return c.fail(404, 'notFound');
  endCall(call, c.body.status || 'HUNG_UP');
  return c.ok();
});

route('POST', 'update-call-by-plan-pathId', 'user', (c) => {
  const call = db.calls.get(c.body.callId);
  if (!call || call.studentId !== c.student.id) return c.fail(404, 'notFound');
  call.pathIds = c.body.pathIds || [];
  return c.ok();
});
for (const p of ['joined-agora-signaling', 'update-call-end-reason', 'update-rtm-logs']) route('POST', p, 'user', (c) => c.ok());

function ownOrDependent(c, id) {
  if (!id || id === c.student.id) return c.student;
  const d = db.students.get(id);
  return d && d.parent === c.student.id ? d : null;
}

route('POST', 'get-sessions-log', 'user', (c) => {
  const s = ownOrDependent(c, c.body.studentId);
  if (!s) return c.fail(403, 'notYours');
  return c.ok('ok', { items: page(s.sessions, c.body), isBlocked: false });
});
route('POST', 'delete-session', 'user', (c) => {
  const before = c.student.sessions.length;
  c.student.sessions = c.student.sessions.filter((x) => x.id !== c.body.sessionId);
  return before === c.student.sessions.length ? c.fail(404, 'notFound') : c.ok();
});

// reservations -------------------------------------------------------------

function slotJson(x) {
  const t = db.teachers.get(x.teacherId);
  return { id: x.id, from: x.from, to: x.to, teacherId: x.teacherId, teacherName: t.fullName, teacherAvatar: '',
    studentId: x.studentId, callType: x.callType || '' };
}
const mySlots = (c) => [...db.slots.values()].filter((x) => x.studentId === c.student.id)
  .sort((a, b) => Date.parse(a.from) - Date.parse(b.from));

route('POST', 'reserve-slots', 'user', (c) => {
  const ids = c.body.slotIds || (c.body.slotId ? [c.body.slotId] : []);
  const slots = ids.map((id) => db.slots.get(id));
  if (!slots.length || slots.some((x) => !x)) return c.fail(404, 'notFound');
  if (slots.some((x) => x.studentId && x.studentId !== c.student.id)) return c.fail(406, 'slotTaken');
  slots.forEach((x) => { x.studentId = c.student.id; });
  return c.ok('ok', { reservedSlots: slots.map(slotJson) });
});

route('POST', 'student-reserved-days', 'user', (c) => {
  const month = parseInt(c.body.month, 10); // 1-12
  const year = parseInt(c.body.year, 10);
  const counts = {};
  for (const x of mySlots(c)) {
    const d = new Date(x.from);
    if (d.getUTCMonth() + 1 === month && d.getUTCFullYear() === year) {
      const day = x.from.slice(0, 10);
      counts[day] = (counts[day] || 0) + 1;
    }
  }
  return c.ok('ok', { days: Object.keys(counts).map((day) => ({ day, count: counts[day] })) });
});

route('POST', 'student-day-reservations', 'user', (c) => {
  // date: "yyyy-MM-dd" or a UTC instant; with an instant the 24 hours of that local day are
  // taken when timezoneOffset (minutes east of UTC) is given, else the UTC day.
  const d = String(c.body.date || nowIso());
  const off = parseInt(c.body.timezoneOffset, 10) || 0;
  const start = Date.parse(d.slice(0, 10) + 'T00:00:00Z') - off * 60000;
  const items = mySlots(c).filter((x) => Date.parse(x.from) >= start && Date.parse(x.from) < start + DAY).map(slotJson);
  return c.ok('ok', { reservedSlots: items });
});

route('POST', 'cancel-reservations', 'user', (c) => {
  const ids = c.body.ids || (c.body.id ? [c.body.id] : []);
  const cancelled = ids.map((id) => db.slots.get(id)).filter((x) => x && x.studentId === c.student.id);
  if (!cancelled.length) return c.fail(404, 'notFound');
  cancelled.forEach((x) => { x.studentId = ''; });
  return c.ok('ok', { cancelSlots: cancelled.map(slotJson) });
});

route('POST', 'join-reservation', 'user', (c) => {
  const x = db.slots.get(c.body.slotId);
  if (!x || x.studentId !== c.student.id) return c.fail(404, 'notFound');
  if (Date.now() < Date.parse(x.from) || Date.now() >= Date.parse(x.to)) return c.fail(406, 'notTime');
  c.body.teacherId = x.teacherId;
  return createCall(c, x.id);
});

// packages, freeze ------------------------------------------------------------

route('POST', 'get-all-packages', 'user', (c) => c.ok('ok', {
  packages: PACKAGES.map((p) => Object.assign({}, p, { subPrice: round2(p.price * (1 - p.discountPercent / 100)), isSelected: false })),
  paymentMethods: PAYMENT_METHODS,
}));

route('GET', 'get-current-packages', 'user', (c) => c.ok('ok', {
  items: activePackages(c.student).map((p) => Object.assign({}, p, { isFreezed: isFrozen(c.student) })),
  isHideStudentMinutes: false, reminderTitle: null, reminderMessage: null,
}));

route('POST', 'get-student-duration', 'user', (c) => {
  const s = ownOrDependent(c, c.body.studentId);
  return s ? duration(s) : c.fail(403, 'notYours');
});

route('POST', 'get-packages-history', 'user', (c) => c.ok('ok', { items: page(c.student.packages, c.body) }));

route('POST', 'change-package-renewable-status', 'user', (c) => {
  const p = c.student.packages.find((x) => x.id === c.body.id);
  if (!p) return c.fail(404, 'notFound');
  p.isRenewable = bool(c.body.isRenewable);
  return c.ok();
});

route('POST', 'get-package-logs', 'user', (c) => c.ok('ok', {
  logs: page(c.student.packageLogs.filter((l) => l.packageId === c.body.packageId), c.body),
}));

route('GET', 'freeze-account', 'user', (c) => {
  if (!activePackages(c.student).length) return c.fail(404, 'noPackage');
  c.student.freezeEndDate = iso(Date.now() + 30 * DAY);
  return c.ok('ok', { freezeEndDate: c.student.freezeEndDate });
});
route('GET', 'unfreeze-account', 'user', (c) => {
  if (!isFrozen(c.student)) return c.fail(404, 'notFrozen');
  c.student.freezeEndDate = '';
  return c.ok();
});

route('GET', 'get-latest-student-payment-info', 'user', (c) => {
  const p = c.student.packages.find((x) => x.type === 'Paid');
  return c.ok('ok', { items: p || null });
});

// checkout and codes -------------------------------------------------------------

route('POST', 'checkout', 'user', (c) => {
  const cat = PACKAGES.find((p) => p.id === c.body.packageId);
  if (!cat) return c.fail(404, 'notFound');
  let discount = 0;
  if (c.body.promoCode) {
    const promo = db.promoCodes.find((x) => x.code === c.body.promoCode && (!x.packageId || x.packageId === cat.id));
    if (!promo) return c.fail(404, 'promoWrong');
    discount = Number(promo.discountPercent) || 0;
  }
  const total = round2(cat.price * (1 - cat.discountPercent / 100) * (1 - discount / 100));
  const extra = { packageId: cat.id, promoCode: c.body.promoCode || '', discount, isRenewable: bool(c.body.isRenewable),
    paymentMethod: c.body.paymentMethod || '' };
  if (total <= 0) {
    addPackage(c.student, { packageId: cat.id, type: 'Paid', promoCode: extra.promoCode, promoDiscountPercent: discount });
    return c.fail(201, 'ok');
  }
  return payPage(c.req, c.student, 'package', total, extra);
});

route('POST', 'validate-promo-code', 'user', (c) => {
  const promo = db.promoCodes.find((x) => x.code === c.body.promoCode && (!x.packageId || x.packageId === c.body.packageId));
  if (!promo) return c.fail(404, 'promoWrong');
  const cat = PACKAGES.find((p) => p.id === c.body.packageId);
  const total = cat ? round2(cat.price * (1 - cat.discountPercent / 100) * (1 - promo.discountPercent / 100)) : 0;
  return c.ok('ok', { total, currency: 'SAR' });
});

route('POST', 'validate-free-code', 'user', (c) => {
  const code = db.freeCodes.find((x) => x.code === c.body.freeCode && !x.used);
  if (!code) return c.fail(404, 'freeWrong');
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

// donations ---------------------------------------------------------------------

const HOUR_PRICE = 50;
route('GET', 'donation/hours-list', 'user', (c) => c.ok('ok', {
  hourPrice: HOUR_PRICE, data: [1, 5, 10, 20].map((h) => ({ hour: String(h), price: h * HOUR_PRICE })),
}));
route('POST', 'donation/donate', 'user', (c) => {
  const hours = parseFloat(c.body.hours);
  if (!(hours > 0)) return c.fail(406, 'missing');
  return payPage(c.req, c.student, 'donation', hours * HOUR_PRICE,
    { hours, isRenewable: bool(c.body.isRenewable), paymentMethod: c.body.paymentMethod || '' });
});
route('GET', 'donation', 'user', (c) => c.ok('ok', { data: page(c.student.donations, c.query) }));
route('GET', 'donation/id', 'user', (c) => {
  const d = c.student.donations.find((x) => x.id === c.query.id);
  return d ? c.ok('ok', { data: d }) : c.fail(404, 'notFound');
});
route('GET', 'donation/statistics', 'user', (c) => {
  const all = [...db.students.values()].flatMap((s) => s.donations);
  return c.ok('ok', { data: { totalDonations: round2(all.reduce((a, d) => a + d.paidAmount, 0)), totalBeneficiaries: 0,
    totalLearnedLetters: '0', totalCountries: 0 } });
});
route('GET', 'upcomming-renewal-payments', 'user', (c) => c.ok('ok', { data: page(c.student.renewals, c.query) }));
route('POST', 'cancel-upcomming-renewal-payment', 'user', (c) => {
  const before = c.student.renewals.length;
  c.student.renewals = c.student.renewals.filter((r) => r.paymentTransactionId !== c.body.paymentTransactionId);
  return before === c.student.renewals.length ? c.fail(404, 'notFound') : c.ok();
});
route('GET', 'payment-token/student-id', 'user', (c) => {
  const uuid = newToken();
  db.payments.set(uuid, { sid: c.student.id, kind: 'donation-page', status: 'pending' });
  return c.ok('ok', { uuid });
});

// dependents and managers ----------------------------------------------------------

function dependentJson(d) {
  const dur = duration(d);
  return { dependent: pub(d), select: false, availableDuration: dur.remainingMinitues, totalDuration: dur.totalMinitues,
    availableDurationFormate: dur.remainingFormateMinitues, totalDurationFormate: dur.totalFormateMinitues };
}
const dependentsOf = (s) => [...db.students.values()].filter((d) => d.parent === s.id);
function pickDependents(c) {
  const all = dependentsOf(c.student);
  return bool(c.body.isAllSelected) ? all : all.filter((d) => (c.body.ids || []).includes(d.id));
}

route('POST', 'create-dependent', 'user', (c) => {
  const b = c.body;
  if (c.student.parent) return c.fail(403, 'notYours');
  if (!b.fullName || !b.username || !b.password) return c.fail(406, 'missing');
  if (findStudent({ userName: b.username })) return c.fail(406, 'userNameUsed');
  const d = createStudent({ fullName: b.fullName, userName: b.username, password: b.password, gender: b.gender,
    avatarUrl: b.avatarUrl, parent: c.student.id, mailActivated: true, mobileActivated: true });
  c.student.dependentManager = true;
  return c.ok('ok', { student: pub(d) });
});

route('POST', 'update-dependent', 'user', (c) => {
  const d = db.students.get(c.body.id || c.body.dependentId);
  if (!d || d.parent !== c.student.id) return c.fail(404, 'notFound');
  if (c.body.username && low(c.body.username) !== low(d.userName)) {
    if (findStudent({ userName: c.body.username })) return c.fail(406, 'userNameUsed');
    d.userName = c.body.username;
  }
  for (const k of ['fullName', 'gender', 'password']) if (c.body[k]) d[k] = c.body[k];
  if (c.body.avatarUrl !== undefined) d.avatarurl = c.body.avatarUrl;
  return c.ok('ok', { student: pub(d) });
});

route('POST', 'get-all-dependents', 'user', (c) => {
  const all = dependentsOf(c.student);
  return c.ok('ok', { items: page(all, c.body).map(dependentJson), totalDependents: all.length });
});

route('POST', 'delete-dependents', 'user', (c) => {
  const gone = pickDependents(c);
  if (!gone.length) return c.fail(404, 'notFound');
  for (const d of gone) {
    const back = remaining(d);
    if (back > 0) addPackage(c.student, { type: 'Transferred', minutes: back, name: d.fullName, from: d.id });
    db.students.delete(d.id);
    for (const [tok, v] of db.tokens) if (v.sid === d.id) db.tokens.delete(tok);
  }
  c.student.dependentManager = dependentsOf(c.student).length > 0;
  return c.ok();
});

route('POST', 'add-balance', 'user', (c) => {
  const deps = pickDependents(c);
  const minutes = parseFloat(c.body.balance);
  if (!deps.length) return c.fail(404, 'notFound');
  const err = takeFrom(c.student, c.body.packageId, minutes * deps.length, { type: 'dependents' });
  if (err) return c.fail(406, err);
  deps.forEach((d) => addPackage(d, { type: 'Transferred', minutes, name: c.student.fullName, from: c.student.id }));
  return c.ok();
});

// takes the dependents' remaining minutes back to the manager
route('POST', 'get-balance', 'user', (c) => {
  const deps = pickDependents(c);
  if (!deps.length) return c.fail(404, 'notFound');
  let total = 0;
  for (const d of deps) {
    const back = consume(d, remaining(d), { type: 'withdraw' });
    total += back;
    if (back > 0) emitTo(d.id, 'BalanceWithdraw', { minutes: back });
  }
  if (total > 0) addPackage(c.student, { type: 'Transferred', minutes: round2(total), name: 'Dependents' });
  return duration(c.student);
});

route('GET', 'get-dependents-duration', 'user', (c) => {
  const deps = dependentsOf(c.student).map(duration);
  const rem = round2(deps.reduce((a, d) => a + d.remainingMinitues, 0));
  const tot = round2(deps.reduce((a, d) => a + d.totalMinitues, 0));
  return Object.assign(duration(c.student), { remainingMinitues: rem, totalMinitues: tot,
    remainingFormateMinitues: formatMinutes(rem), totalFormateMinitues: formatMinutes(tot) });
});

route('POST', 'dependent-managers', 'user', (c) => {
  const size = parseInt(c.body.pageSize, 10) || 10;
  const p = Math.max(1, parseInt(c.body.page, 10) || 1);
  const me = ownOrDependent(c, c.body.studentId) || c.student;
  const all = [...db.students.values()].filter((s) => s.dependentManager && s.id !== me.parent && s.id !== me.id)
    .map((s) => ({ id: s.id, fullName: s.fullName, avatarurl: s.avatarurl, userName: s.userName }));
  return c.ok('ok', { students: all.slice((p - 1) * size, p * size) });
});

route('POST', 'switch-manger-student', 'user', (c) => {
  const m = db.students.get(c.body.NewManagerId);
  if (!m || !m.dependentManager) return c.fail(404, 'notFound');
  const s = c.student;
  s.parent = m.id;
  for (const [tok, v] of db.tokens) if (v.sid === s.id) db.tokens.delete(tok);
  return c.ok('switched', { islogout: true });
});

// transfers ---------------------------------------------------------------------

route('POST', 'students-query', 'user', (c) => {
  const key = Object.keys(c.body)[0];
  const v = low(c.body[key]);
  const items = [...db.students.values()].filter((s) => s.id !== c.student.id && v
    && [s.email, s.phone, s.userName, s.fullName].some((x) => low(x).includes(v))).slice(0, 20).map(pub);
  return c.ok('ok', { items });
});

route('POST', 'fetch-transfer-student', 'user', (c) => {
  const b = c.body;
  const s = findStudent({ email: b.email, phone: b.phone, userName: b.username });
  if (s && s.id === c.student.id) return c.fail(406, 'selfTransfer');
  if (!s) return c.fail(201, 'notRegistered');
  return c.ok('ok', { student: pub(s) });
});

route('POST', 'transfer-balance', 'user', (c) => {
  const b = c.body;
  const minutes = parseFloat(b.balance);
  const ids = b.ids || [];
  const emails = b.emails || [];
  const phones = b.phones || [];
  const count = bool(b.isCharityGift) ? 1 : ids.length + emails.length + phones.length;
  if (!count) return c.fail(406, 'missing');
  if (ids.includes(c.student.id)) return c.fail(406, 'selfTransfer');
  const targets = ids.map((id) => db.students.get(id));
  if (targets.some((x) => !x)) return c.fail(404, 'noAccount');
  const err = takeFrom(c.student, b.packageId, minutes * count, { type: 'transfer', comment: b.comment || '' });
  if (err) return c.fail(406, err);
  if (bool(b.isCharityGift)) return c.ok();
  for (const t of targets) {
    addPackage(t, { type: 'Transferred', minutes, name: c.student.fullName, from: c.student.id });
    notify(t, c.student.fullName, minutes + ' minutes were transferred to you');
  }
  for (const email of emails) {
    const t = findStudent({ email });
    if (t) addPackage(t, { type: 'Transferred', minutes, name: c.student.fullName, from: c.student.id });
    else db.grants.push({ email, minutes, type: 'Transferred', name: c.student.fullName });
  }
  for (const phone of phones) {
    const t = findStudent({ phone });
    if (t) addPackage(t, { type: 'Transferred', minutes, name: c.student.fullName, from: c.student.id });
    else db.grants.push({ phone, minutes, type: 'Transferred', name: c.student.fullName });
  }
  return c.ok();
});

// invitations ----------------------------------------------------------------------

route('GET', 'student-invitation-info', 'user', (c) => {
  const invitees = [...db.students.values()].filter((s) => s.invitedBy === c.student.id);
  return c.ok('ok', { info: { code: c.student.invitationCode,
    dynamicLink: 'http://' + c.req.headers.host + '/invite/' + c.student.invitationCode,
    registerationCount: invitees.length, purchaseCount: invitees.filter((s) => s.packages.some((p) => p.type === 'Paid')).length } });
});
route('POST', 'student-invitees-list', 'user', (c) => {
  const all = [...db.students.values()].filter((s) => s.invitedBy === c.student.id).map((s) => ({
    username: s.fullName || s.userName, isRegistered: true, isPurchased: s.packages.some((p) => p.type === 'Paid') }));
  const b = Object.assign({}, c.body, { pageIndex: c.body.pageIndex !== undefined ? c.body.pageIndex : Math.max(0, (c.body.page || 1) - 1) });
  return c.ok('ok', { invitees: page(all, b) });
});

// plans ---------------------------------------------------------------------------

function pathItems(p) {
  const surahs = p.isUsingSurah ? p.surahArray || [] : [];
  const list = (p.order === 'reversed' ? surahs.slice().reverse() : surahs).map((n) => ({
    fromSurah: n, toSurah: n, fromAyah: 1, toAyah: AYAHS[n - 1] || 1, status: 'New' }));
  if (list.length) list[0].status = p.progress > 0 ? 'inProgress' : 'New';
  return list;
}

route('POST', 'get-plans', 'user', (c) => {
  const st = c.body.statuses;
  const plans = c.student.plans.filter((p) => !st || !st.length || st.includes(p.status));
  return c.ok('ok', { plans: page(plans, c.body), studentLastNormalCallPreference: c.student.lastNormalCallPreference });
});

route('POST', 'create-plan', 'user', (c) => {
  const plan = Object.assign({}, c.body, { id: newId(), status: 'new' });
  if (!plan.title) return c.fail(406, 'missing');
  plan.paths = (plan.paths || []).map((p) => {
    const path1 = Object.assign({}, p, { id: newId(), planId: plan.id, planTitle: plan.title, progress: 0, planPathProgress: 'New' });
    path1.items = pathItems(path1).slice(0, 1);
    return path1;
  });
  c.student.plans.unshift(plan);
  return c.ok();
});

route('POST', 'delete-plan', 'user', (c) => {
  const before = c.student.plans.length;
  c.student.plans = c.student.plans.filter((p) => p.id !== c.body.id);
  return before === c.student.plans.length ? c.fail(404, 'notFound') : c.ok();
});

route('POST', 'delete-path', 'user', (c) => {
  for (const plan of c.student.plans) {
    const n = plan.paths.length;
    plan.paths = plan.paths.filter((p) => p.id !== c.body.id);
    if (n !== plan.paths.length) return c.ok();
  }
  return c.fail(404, 'notFound');
});

route('POST', 'get-path-items', 'user', (c) => {
  const p = c.student.plans.flatMap((x) => x.paths).find((x) => x.id === c.body.id);
  return p ? c.ok('ok', { items: page(pathItems(p), c.body) }) : c.fail(404, 'notFound');
});

route('POST', 'get-call-preferences', 'user', (c) => c.ok('ok', {
  plans: c.student.plans.filter((p) => p.status !== 'done'), studentLastNormalCallPreference: c.student.lastNormalCallPreference,
}));
route('POST', 'add-call-preferences', 'user', (c) => {
  const b = c.body;
  c.student.lastNormalCallPreference = { normalPaths: b.normalPaths || [], readingType: b.readingType || 'tajweed', planPaths: b.planPaths || [] };
  c.student.callPreference.type = bool(b.isPlan) ? 'plan' : 'normal';
  if (b.readingType) c.student.callPreference.readingType = b.readingType;
  return c.ok();
});

// tickets (contact us) -----------------------------------------------------------------

function ticketJson(t) {
  return { id: t.id, title: t.title, status: t.status, createdAt: t.createdAt, replies: t.replies };
}
function newTicket(c, title, content) {
  const t = { id: newId(), studentId: c.student.id, title: title || '', status: 'open', createdAt: nowIso(), replies: [] };
  t.replies.push({ id: newId(), sender: { id: c.student.id, fullName: c.student.fullName, avatarUrl: c.student.avatarurl },
    content: content || '', date: nowIso(), isFromMe: true });
  db.tickets.set(t.id, t);
  return t;
}
route('POST', 'contact-us', 'user', (c) => {
  if (!c.body.message && !c.body.content) return c.fail(406, 'missing');
  newTicket(c, c.body.title || c.body.subject, c.body.message || c.body.content);
  return c.ok();
});
route('POST', 'create-ticket', 'user', (c) => {
  if (!c.body.content && !c.body.message) return c.fail(406, 'missing');
  return c.ok('ok', { item: ticketJson(newTicket(c, c.body.title, c.body.content || c.body.message)) });
});
route('GET', 'tickets', 'user', (c) => c.ok('ok', {
  items: page([...db.tickets.values()].filter((t) => t.studentId === c.student.id).reverse().map(ticketJson), c.query),
}));
route('GET', 'ticket', 'user', (c) => {
  const t = db.tickets.get(c.query.id);
  return t && t.studentId === c.student.id ? c.ok('ok', { item: ticketJson(t) }) : c.fail(404, 'notFound');
});
route('POST', 'send-reply', 'user', (c) => {
  const t = db.tickets.get(c.body.ticketId);
  if (!t || t.studentId !== c.student.id) return c.fail(404, 'notFound');
  const r = { id: newId(), sender: { id: c.student.id, fullName: c.student.fullName, avatarUrl: c.student.avatarurl },
    content: c.body.content || '', date: nowIso(), isFromMe: true };
  t.replies.push(r);
  return c.ok('ok', { item: r });
});

// uploads -------------------------------------------------------------------------

route('POST', 'get-signed-upload-url', 'user', (c) => {
  const id = newId() + (path.extname(String(c.body.fileName || '')) || '.jpg');
  const sig = crypto.createHmac('sha256', SECRET).update(id).digest('hex');
  const base = 'http://' + c.req.headers.host + '/';
  return c.ok('ok', { fileUrl: base + 'files/' + id, uploadURL: base + 'uploads/' + id + '?signature=' + sig });
});

// lookups, schools, help, about, banners ---------------------------------------------

route('POST', 'get-maqraatec-schools', 'user', (c) => {
  const name = low(c.body.name);
  const items = SCHOOLS.filter((s) => (s[3] || !c.body.educationLevel || s[2] === c.body.educationLevel) && (!name || low(s[1]).includes(name)))
    .map((s) => ({ id: s[0], name: s[1], educationLevel: s[2], isOther: !!s[3] }));
  return c.ok('ok', { items: page(items, c.body) });
});

route('GET', 'get-helps', 'user', (c) => c.ok('ok', {
  items: HELP.map((h) => ({ title: h[0], url: 'http://' + c.req.headers.host + '/' + h[1] })),
}));

route('GET', 'about-us', 'user', (c) => c.ok('ok', {
  title: 'About', content: 'Live Quran lessons with certified teachers, by voice or video, at any time.',
  version: '1.0.3', url: 'http://' + c.req.headers.host + '/help/about',
}));

route('GET', 'get-banners', 'user', (c) => {
  const base = 'http://' + c.req.headers.host + '/';
  return c.ok('ok', { ads: [
    { id: 'b1', adType: 'image', url: base + 'help/2', image: base + 'static/banner-1.png' },
    { id: 'b2', adType: 'video', url: base + 'static/intro.mp4', image: base + 'static/banner-2.png' },
  ] });
});
route('GET', 'get-video-banner', 'user', (c) => c.ok('ok', {
  item: { id: 'v1', adType: 'video', url: 'http://' + c.req.headers.host + '/static/intro.mp4', image: '' },
}));

// ---------------------------------------------------------------- stub-only endpoints ("other users")

const stub = new Map();
function stubRoute(verb, p, fn) {
  stub.set(verb + ' /_stub/' + p, fn);
}
const need = (x, what) => {
  if (!x) throw Object.assign(new Error(what + ' not found'), { status: 404 });
  return x;
};

// verification and reset codes sent to a phone or an e-mail, newest last
stubRoute('GET', 'codes', (q) => ({ codes: db.codes.filter((x) => x.target === (q.phone || q.email)).map((x) => x.code) }));

stubRoute('GET', 'student', (q) => {
  const s = need(findStudent(q), 'student');
  return Object.assign(pub(s), { remainingMinutes: remaining(s), frozen: isFrozen(s), packages: s.packages });
});

stubRoute('POST', 'teacher-status', (b) => {
  const t = need(db.teachers.get(b.teacherId), 'teacher');
  if (!['online', 'offline', 'busy'].includes(b.status)) throw Object.assign(new Error('status'), { status: 400 });
  setTeacherStatus(t, b.status);
  return teacherJson(t, null, 'ar');
});

stubRoute('POST', 'teacher-slot', (b) => {
  need(db.teachers.get(b.teacherId), 'teacher');
  return slotJson(addSlot(b.teacherId, b.from ? Date.parse(b.from) : Date.now(), Number(b.minutes) || 30));
});

stubRoute('POST', 'block-student', (b) => {
  const t = need(db.teachers.get(b.teacherId), 'teacher');
  t.blocked.add(b.studentId);
  emitTo(b.studentId, 'TeacherBlockedStudent', JSON.stringify(teacherJson(t, null, 'ar')));
  return { ok: true };
});

const lastCall = (b) => need(b.callId ? db.calls.get(b.callId)
  : [...db.calls.values()].reverse().find((x) => !x.endedAt && (!b.teacherId || x.teacherId === b.teacherId)), 'call');

stubRoute('POST', 'call-accept', (b) => {
  const c = lastCall(b);
  c.status = 'ANSWERED';
  c.answeredAt = c.answeredAt || Date.now();
  return { callId: c.id };
});
stubRoute('POST', 'call-decline', (b) => {
  const c = lastCall(b);
  endCall(c, 'REJECTED');
  emitTo(c.studentId, 'CancelledCall', { callId: c.id });
  return { callId: c.id };
});
stubRoute('POST', 'call-end', (b) => {
  const c = lastCall(b);
  endCall(c, 'HUNG_UP');
  emitTo(c.studentId, 'CancelledCall', { callId: c.id });
  return { callId: c.id, minutes: c.minutes };
});
stubRoute('POST', 'call-interrupt', (b) => {
  const c = lastCall(b);
  emitTo(c.studentId, 'CallInterrupt', { delayDuration: parseInt(b.delayDuration, 10) || 30 });
  return { callId: c.id };
});
stubRoute('POST', 'call-reconnect', (b) => {
  const c = lastCall(b);
  emitTo(c.studentId, 'CallReconnect', { callId: c.id });
  return { callId: c.id };
});

stubRoute('POST', 'ticket-reply', (b) => {
  const t = need(b.ticketId ? db.tickets.get(b.ticketId)
    : [...db.tickets.values()].reverse().find((x) => !b.studentId || x.studentId === b.studentId), 'ticket');
  const r = { id: newId(), sender: { id: 'support', fullName: 'Support', avatarUrl: '' }, content: b.content || '',
    date: nowIso(), isFromMe: false };
  t.replies.push(r);
  emitTo(t.studentId, 'ContactUs', Object.assign({ ticketId: t.id }, r));
  return r;
});

stubRoute('POST', 'in-app-message', (b) => {
  emitTo(b.studentId, 'InAppMessage', { title: b.title || '', content: b.content || '', image: b.image || '' });
  return { ok: true };
});

stubRoute('POST', 'notification', (b) => {
  notify(need(db.students.get(b.studentId), 'student'), b.title || '', b.body || '');
  return { ok: true };
});

stubRoute('POST', 'accept-upgrade', (b) => {
  const s = need(db.students.get(b.studentId), 'student');
  need(s.upgradeRequest, 'request').acceptedAt = nowIso();
  return { ok: true };
});

// ---------------------------------------------------------------- HTTP

function page404(res) {
  res.writeHead(404, { 'Content-Type': 'text/plain' });
  res.end('not found');
}

function sendJson(res, status, obj) {
  const body = JSON.stringify(obj);
  res.writeHead(status, { 'Content-Type': 'application/json; charset=utf-8', 'Content-Length': Buffer.byteLength(body) });
  res.end(body);
}

function html(res, title, body) {
  res.writeHead(200, { 'Content-Type': 'text/html; charset=utf-8' });
  res.end('<!doctype html><html><head><meta charset="utf-8"><title>' + title + '</title></head><body>' + body + '</body></html>');
}

// Pages the app opens in a web view: payment, donation, help, invitation links, files.
function servePages(req, res, p, query) {
  const base = 'http://' + req.headers.host + '/';
  if (req.method === 'GET' && (p.startsWith('pay/') || p === 'donation-page')) {
    // No card form: the stub never takes money, so the page ends as failed.
    const tx = p.startsWith('pay/') ? p.slice(4) : query.token;
    const pay = db.payments.get(tx);
    if (pay && pay.status === 'pending') pay.status = 'failed';
    res.writeHead(302, { Location: base + 'transaction-status?status=Failed&id=' + encodeURIComponent(tx || '') });
    res.end();
    return true;
  }
  if (req.method === 'GET' && p === 'transaction-status') {
    html(res, 'Payment', '<p>' + (query.status === 'Succeeded' ? 'Paid' : 'Payment not completed') + '</p>');
    return true;
  }
  if (req.method === 'GET' && (p.startsWith('help/') || p.startsWith('invite/'))) {
    html(res, 'Help', '<h1>' + p + '</h1><p>Stub page.</p>');
    return true;
  }
  if (req.method === 'GET' && p.startsWith('static/')) {
    res.writeHead(200, { 'Content-Type': p.endsWith('.png') ? 'image/png' : 'application/octet-stream' });
    res.end(p.endsWith('.png') ? PNG : Buffer.alloc(0));
    return true;
  }
  if (req.method === 'PUT' && p.startsWith('uploads/')) {
    const id = p.slice(8);
    const sig = crypto.createHmac('sha256', SECRET).update(id).digest('hex');
    if (query.signature !== sig) {
      sendJson(res, 403, { message: 'bad signature' });
      return true;
    }
    const chunks = [];
    req.on('data', (d) => chunks.push(d));
    req.on('end', () => {
      db.uploads.set(id, { type: req.headers['content-type'] || 'application/octet-stream', data: Buffer.concat(chunks) });
      res.writeHead(200);
      res.end();
    });
    return true;
  }
  if (req.method === 'GET' && p.startsWith('files/')) {
    const f = db.uploads.get(p.slice(6));
    if (!f) page404(res);
    else {
      res.writeHead(200, { 'Content-Type': f.type });
      res.end(f.data);
    }
    return true;
  }
  return false;
}

function handle(req, res, raw) {
  const url = new URL(req.url, 'http://x');
  const p = url.pathname.replace(/^\/+/, '').replace(/\/+$/, '');
  const query = Object.fromEntries(url.searchParams);
  let body = {};
  try {
    body = raw.length ? JSON.parse(raw.toString('utf8')) : {};
  } catch (e) {
    return sendJson(res, 400, { statusCode: 400, message: 'bad json' });
  }
  if (body === null || typeof body !== 'object') body = {};

  const stubFn = stub.get(req.method + ' ' + url.pathname);
  if (stubFn) {
    try {
      return sendJson(res, 200, stubFn(req.method === 'GET' ? query : body));
    } catch (e) {
      return sendJson(res, e.status || 500, { message: e.message });
    }
  }

  const r = routes.get(req.method + ' ' + p);
  if (!r) return page404(res);
  const lang = String(req.headers['accept-language'] || 'ar').toLowerCase().startsWith('en') ? 'en' : 'ar';
  const text = (key) => (MSG[key] ? MSG[key][lang === 'en' ? 0 : 1] : key);
  if (!req.headers['x-api-key'] || !req.headers.appname) {
    return sendJson(res, 400, { statusCode: 400, message: text('headers') });
  }
  const c = {
    req, body, query, lang, token: '', tokenKind: '', student: null,
    ok: (key, extra) => Object.assign({ statusCode: 200, message: text(key || 'ok') }, extra),
    fail: (code, key, extra) => Object.assign({ statusCode: code, message: text(key) }, extra),
  };
  if (r.auth !== 'none') {
    const m = /^Bearer\s+(.+)$/i.exec(req.headers.authorization || '');
    const t = m ? db.tokens.get(m[1].trim()) : null;
    const s = t ? db.students.get(t.sid) : null;
    if (!s || (r.auth === 'user' && t.kind !== 'access')) {
      return sendJson(res, 401, { statusCode: 401, message: text('signIn') });
    }
    Object.assign(c, { token: m[1].trim(), tokenKind: t.kind, student: s });
  }
  let out;
  try {
    out = r.fn(c);
  } catch (e) {
    console.error(e);
    return sendJson(res, 500, { statusCode: 500, message: String(e.message) });
  }
  return sendJson(res, 200, out);
}

const server = http.createServer((req, res) => {
  const url = new URL(req.url, 'http://x');
  const p = url.pathname.replace(/^\/+/, '');
  if (servePages(req, res, p, Object.fromEntries(url.searchParams))) return;
  const chunks = [];
  req.on('data', (d) => chunks.push(d));
  req.on('end', () => handle(req, res, Buffer.concat(chunks)));
});

io = new Server(server, { cors: { origin: '*' } });
io.on('connection', (sock) => {
  sock.on('message', (msg) => {
    let m = msg;
    try {
      if (typeof msg === 'string') m = JSON.parse(msg);
    } catch (e) {
      return;
    }
    if (m && m.type === 'Student' && db.students.has(String(m.data))) {
      const sid = String(m.data);
      if (!sockets.has(sid)) sockets.set(sid, new Set());
      sockets.get(sid).add(sock);
      sock.data.sid = sid;
    }
  });
  sock.on('disconnect', () => {
    const set = sockets.get(sock.data.sid);
    if (set) {
      set.delete(sock);
      if (!set.size) sockets.delete(sock.data.sid);
    }
  });
});

if (SEED) applySeed(SEED);
server.listen(PORT, () => console.log('listening ' + server.address().port));
