// Ficha de visita domiciliar (FVD).
include "common.thrift"

namespace java br.gov.bradebex.esus.cds.transport.generated.thrift.visitadomiciliar

struct FichaVisitaDomiciliarChildThrift {
	1: optional i64 turno;
	2: optional string numProntuario;
	3: optional string cnsCidadao;
	4: optional string cpfCidadao;
	5: optional bool stCidadaoNaoPossuiCpf;
	6: optional i64 justificativaCidadaoNaoPossuiCpf;
	7: optional i64 dtNascimento;
	8: optional i64 sexo;
	9: optional bool statusVisitaCompartilhadaOutroProfissional;
	10: optional list<i64> motivosVisita;
	11: optional i64 desfecho;
	12: optional string microArea;
	13: optional bool stForaArea;
	14: optional i64 tipoDeImovel;
	15: optional double pesoAcompanhamentoNutricional;
	16: optional double alturaAcompanhamentoNutricional;
	17: optional i32 pressaoSistolica;
	18: optional i32 pressaoDiastolica;
	19: optional double temperatura;
	20: optional i64 tipoGlicemia;
	21: optional i32 glicemia;
	22: optional double latitude;
	23: optional double longitude;
	24: optional string uuidOrigemCadastroDomiciliar;
	25: optional common.IvcfThrift ivcf;
}

struct FichaVisitaDomiciliarMasterThrift {
	1: optional common.UnicaLotacaoHeaderThrift headerTransport;
	2: optional string uuidFicha;
	3: optional i32 tpCdsOrigem;
	4: optional list<FichaVisitaDomiciliarChildThrift> visitasDomiciliares;
}
