// Ficha de vacinação (FV).
include "common.thrift"

namespace java br.gov.bradebex.esus.cds.transport.generated.thrift.vacinacao

// A vaccine given at the attendance or, with stRegistroAnterior, one given before and registered now.
struct VacinaRowThrift {
	1: optional i64 imunobiologico;
	2: optional i64 dose;
	3: optional bool stRegistroAnterior;
	4: optional i64 dataRegistroAnterior;
}

struct FichaVacinacaoChildThrift {
	1: optional string cnsCidadao;
	2: optional string cpfCidadao;
	3: optional i64 turno;
	4: optional list<VacinaRowThrift> vacinas;
}

struct FichaVacinacaoMasterThrift {
	1: optional list<FichaVacinacaoChildThrift> vacinacoes;
	2: optional common.UnicaLotacaoHeaderThrift headerTransport;
	3: optional string uuidFicha;
	4: optional i32 tpCdsOrigem;
}
